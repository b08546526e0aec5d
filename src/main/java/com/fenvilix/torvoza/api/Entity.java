package com.fenvilix.torvoza.api;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * An entity is a container from which you can list files or upload files.
 */
public interface Entity extends Serializable
{
    /**
     * Returns the name of the entity.
     * 
     * @return the name of the entity
     */
    String getName();
    
    /**
     * Returns true if this entity is physically backed (always true for a service)
     */
    boolean isPhysicalContainer();

    /**
     * Creates and returns a file in this entity, with the given file as a source for the data
     * @param file the source of the data
     * @param origin the origin of the file
     */
    AbstractFile createFile(File file, String origin) throws IOException, TorvozaException;

    /**
     * Creates and returns a folder in this entity, with the given name
     * @param name the name of the folder
     * @param origin the origin of the folder
     */
    AbstractFile createFolder(String name, String origin) throws IOException, TorvozaException;
    
    /**
     * Returns the session used for requests made on behalf of this entity.
     */
    TorvozaAPI getSession();

	/**
	 * Returns an Iterable over the files in this entity.
	 */
	Iterable<AbstractFile> createFileIterable();

	/**
	 * Tells callers whether a refresh must reload everything. FileService returns false.
	 */
	boolean requiresFullRefresh();
	
}
