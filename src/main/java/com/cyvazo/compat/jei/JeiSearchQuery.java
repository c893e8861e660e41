package com.cyvazo.compat.jei;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** Quotes known multi-word terms in JEI queries scoped to the cyvazo mod. */
public final class JeiSearchQuery {
    /**
     * Volatile so a set replaced by setPhrases is seen across threads. The set is swapped whole
     * and never mutated.
     */
    private static volatile Set<String> phrases = Set.of();

    public static void setPhrases(Collection<String> terms) {
        // Only multi-word terms are kept.
        phrases = terms.stream()
                .filter(term -> term.contains(" "))
                .collect(Collectors.toUnmodifiableSet());
    }

    public static String quotePhrases(String query) {
        return quotePhrases(query, phrases);
    }

    public static String quotePhrases(String query, Set<String> terms) {
        // A query that already contains a quote, or that lacks an @cyvazo scope, is returned
        // unchanged.
        if (terms.isEmpty() || query.indexOf('"') >= 0 || !scopedToCyvazo(query)) {
            return query;
        }
        // quoteReplacement stops "$" or "\" in a term being read as group syntax. Runs of
        // whitespace inside a match collapse to one space.
        return phrasePattern(terms).matcher(query).replaceAll(match -> Matcher.quoteReplacement(
                match.group(1) + "\"" + match.group(2).replaceAll("\\s+", " ") + "\""));
    }

    private static boolean scopedToCyvazo(String query) {
        for (String token : query.trim().split("\\s+")) {
            // Any @ token whose remainder is a substring of "cyvazo" counts, such as "@rng". A
            // bare "@" does not count.
            if (token.length() > 1 && token.charAt(0) == '@' && "cyvazo".contains(token.substring(1))) {
                return true;
            }
        }
        return false;
    }

    private static Pattern phrasePattern(Set<String> terms) {
        String alternatives = terms.stream()
                .sorted(Comparator.comparingInt(String::length).reversed())
                .map(term -> Pattern.quote(term).replace(" ", "\\E\\s+\\Q"))
                .collect(Collectors.joining("|"));
        // Whitespace or a string edge is required on both sides. A leading "-" stays outside the
        // quotes. For example, "-steel gear @rng" becomes -"steel gear" @rng.
        return Pattern.compile("(?<!\\S)(-?)(" + alternatives + ")(?!\\S)");
    }

    private JeiSearchQuery() {
    }
}
