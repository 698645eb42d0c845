package com.dalviza.melribex.util;

public class Version implements Comparable {
    private String versionString;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a Version.
        return compareVersions( (Version) o);
    }

    public Version(String versionString) {
        if (versionString == null)
            throw new IllegalArgumentException("Version can not be null");
        // Drops everything from the first '-': "2.1.0-beta" becomes "2.1.0".
        if (versionString.contains("-")) {
            versionString = versionString.substring(0, versionString.indexOf('-'));
        }
        // Accepts only dot-separated digit groups, so "1." or ".1" is rejected.
        if (!versionString.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.versionString = versionString;
    }

    /**
     * Compares two version strings.
     *
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     * Missing parts count as 0, so "1.10" is equal to "1.10.0".
     *
     * @param v
     *      The version to compare against. A null version counts as
     *      older than this one.
     *
     * @return The result is
     *      -1 if this version is less than the
     *            occurring version,
     *      0           if this version is equal to the occurring
     *            version, or
     *      1 if this version is greater than the
     *            occurring version
     * */
    public final int compareVersions(Version v) {
        if(v!=null) {
            String[] vals1 = this.versionString.split("\\.");
            String[] vals2 = v.versionString.split("\\.");
            int length = Math.max(vals1.length, vals2.length);
            // compare ordinal numbers one by one, padding the shorter version with zeros
            for (int i = 0; i < length; i++) {
                // A numeric part too large for an int makes parseInt throw.
                int part1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
                int part2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
                if (part1 < part2) {
                    return -1;
                }
                if (part1 > part2) {
                    return 1;
                }
            }
            return 0;
        }
        // A null argument counts as older, so isOlderThan(null) is false.
        return 1;
    }

    public final boolean isOlderThan(Version target) {
        return compareVersions(target) < 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality is numeric, so "1.10" equals "1.10.0".
        return compareVersions((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: trailing zero parts and leading zeros are ignored.
        String[] parts = versionString.split("\\.");
        int end = parts.length;
        while (end > 0 && parts[end - 1].matches("0+")) end--;
        int hash = 1;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + parts[i].replaceFirst("^0+", "").hashCode();
        }
        return hash;
    }
}
