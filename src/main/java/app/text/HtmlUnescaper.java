package app.text;

/**
 * Turns HTML character references back into characters: the named ones a form escapes
 * (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp;) and numeric ones (&amp;#39; &amp;#x27;). Anything else,
 * including an unknown or unterminated reference, is kept as written.
 */
public final class HtmlUnescaper {

    private HtmlUnescaper() {
    }

    public static String unescape(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            String decoded = end > i ? decode(text.substring(i + 1, end)) : null;
            if (decoded != null) {
                out.append(decoded);
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String decode(String entity) {
        switch (entity) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            case "nbsp": return "\u00a0";
            default:
                if (entity.length() > 1 && entity.charAt(0) == '#') {
                    try {
                        boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
                        int code = Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10);
                        return new String(Character.toChars(code));
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                }
                return null;
        }
    }
}
