package unnamed;

public final class StringBuilders {
    private StringBuilders() {}

    // Appends both parts and returns the built string
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        // A null part is appended as the text "null", as StringBuilder does.
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
