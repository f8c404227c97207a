/*
 * Holds literal drawable resource ids for two variants named atari_small.
 */
package app.resources.themes;

public final class ResourceIds {

    public static final class AtariIds {

        public static final int atari_small = 2131230813;

        public static final int atari_small_nodpi = 2131230814;
    }
}
