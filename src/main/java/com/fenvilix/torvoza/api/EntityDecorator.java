/*
 * Wraps another Entity and forwards every Entity method to it unchanged. Subclasses can override
 * selected methods and reach the wrapped entity through getInner.
 */
package com.fenvilix.torvoza.api;

import java.io.File;
import java.io.IOException;

public class EntityDecorator implements Entity
{

    /**
     * Set only by the constructor. If it is null, every forwarded call throws a
     * NullPointerException.
     */
    private Entity entity;
    
    public EntityDecorator(Entity entity)
    {
        this.entity = entity;
    }
    
    /**
     * Lets subclasses call the wrapped entity directly, bypassing their own overrides of the
     * forwarding methods.
     */
    protected Entity getInner()
    {
        return entity;
    }
    
    @Override
    public String getName()
    {
        return entity.getName();
    }

    @Override
    public boolean isPhysicalContainer()
    {
        return entity.isPhysicalContainer();
    }

    @Override
    public AbstractFile createFile(File file, String origin) throws IOException, TorvozaException
    {
        return entity.createFile(file, origin);
    }

    @Override
    public AbstractFile createFolder(String name, String origin)
            throws IOException, TorvozaException
    {
        return entity.createFolder(name, origin);
    }

    @Override
    public TorvozaAPI getSession()
    {
        return entity.getSession();
    }

    @Override
    public Iterable<AbstractFile> createFileIterable()
    {
        return entity.createFileIterable();
    }

    @Override
    public boolean requiresFullRefresh()
    {
        return entity.requiresFullRefresh();
    }
    
}
