/*
 * Default base for entities that are not physically backed. isPhysicalContainer returns false, and
 * createFile and createFolder throw a TorvozaException, so subclasses opt in by overriding them.
 */
package com.fenvilix.torvoza.api;

import java.io.File;

public abstract class EntityBase implements Entity
{

    @Override
    public boolean isPhysicalContainer()
    {
        return false;
    }
    
    @Override
    public AbstractFile createFile(File file, String origin) throws TorvozaException
    {
        throw new TorvozaException("Feature not supported");
    }
    
    @Override
    public AbstractFile createFolder(String name, String origin) throws TorvozaException
    {
        throw new TorvozaException("Feature not supported");
    }

}
