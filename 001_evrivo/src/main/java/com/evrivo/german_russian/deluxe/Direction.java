/*
 * Pairs a source and a target Language into a translation direction, built from two numeric codes,
 * from a code string, or by swapping another direction. Each string form is parsed into the same
 * two Language values. Equality compares both languages by reference, and the hash comes from the
 * ISO-based code, so equal directions hash alike.
 */
package com.evrivo.german_russian.deluxe;

public final class Direction {
    private Language from;
    private Language to;

    // Constructors
    public Direction(int dictionaryLanguageCode, int dictionaryPairLanguageCode) {
        this.from = Language.fromCode(dictionaryLanguageCode);
        this.to = Language.fromCode(dictionaryPairLanguageCode);
    }

    private Direction(Language from, Language to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The length picks the format: 5 chars read two 2-char ISO codes at 0-1 and 3-4 around a
     * separator, 8 chars read two adjoining 4-char tags, and 9 chars skip a separator at index 4.
     * Other lengths assign neither field.
     */
    public Direction(String dirCode) {
        if (dirCode.length() == 5) {
            this.from = Language.fromIsoCode(dirCode.substring(0, 2));
            this.to = Language.fromIsoCode(dirCode.substring(3, 5));
        } else if (dirCode.length() == 8) {
            this.from = Language.fromTag(dirCode.substring(0, 4));
            this.to = Language.fromTag(dirCode.substring(4, 8));
        } else if (dirCode.length() == 9) {
            this.from = Language.fromTag(dirCode.substring(0, 4));
            this.to = Language.fromTag(dirCode.substring(5, 9));
        }
    }

    public final String getShortCode() {
        return this.from.getLabel() + "-" + this.to.getLabel();
    }

    public final String getLongCode() {
        return this.from.getIsoCode() + "-" + this.to.getIsoCode();
    }

    public final String getMediumCode() {
        return this.from.getTag() + "-" + this.to.getTag();
    }

    public final String getName() {
        return this.from.getName() + "-" + this.to.getName();
    }

    /**
     * The swapped pair keeps the same Language objects, which equals compares by reference.
     */
    public final Direction reverse() {
        return new Direction(this.to, this.from);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Direction) {
            Direction argument = (Direction) obj;
            result = argument.from == this.from && argument.to == this.to;
        }
        return result;
    }

    public final Language getFrom() {
        return this.from;
    }

    public final Language getTo() {
        return this.to;
    }

    @Override
    public final int hashCode() {
        // Equal directions share from and to, so their ISO codes and therefore their hashes match.
        return this.getLongCode().hashCode();
    }

    @Override
    public final String toString() {
        // Returns the two tags joined by "-".
        return this.getMediumCode();
    }
}
