package app.io;

/**
 * System file properties accessor interface.
 * 
 * <p>Provides access to platform-specific file system properties
 * such as the default file encoding and file separator.</p>
 */
public interface SystemFileProperties {
    /**
     * Default file encoding from system properties.
     * 
     * <p>Retrieved from the "file.encoding" system property.</p>
     */
    String fileEncoding = System.getProperty("file.encoding");
    
    /**
     * System-specific file separator character.
     * 
     * <p>On Unix-like systems this is typically "/", on Windows "\".
     * Retrieved from the "file.separator" system property.</p>
     */
    String fileSeparator = System.getProperty("file.separator");
}
