package app.source;

/**
 * Refer to these constants as SourceType.String and SourceType.File to keep them apart from the
 * JDK types.
 */
public enum SourceType {
    String,
    File
}
