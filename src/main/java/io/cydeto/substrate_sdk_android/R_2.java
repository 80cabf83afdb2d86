/*
 * Holds integer identifiers for two attributes. It also builds a styleable array of them, whose
 * positions are given by the SVGImageView_css and SVGImageView_svg index fields.
 */
package io.cydeto.substrate_sdk_android;

public final class R_2 {
    private R_2() {
    }

    public static final class attr {
        public static int css = 2130903396;
        public static int svg = 2130904120;

        private attr() {
        }
    }

    public static final class styleable {
        public static int[] SVGImageView;
        public static int SVGImageView_css = 0;
        public static int SVGImageView_svg = 1;

        private styleable() {
        }

        static {
            // The static block puts each attr id at its own index field, so SVGImageView[0] is css
            // and SVGImageView[1] is svg.
            int[] values = new int[2];
            values[SVGImageView_svg] = attr.svg;
            values[SVGImageView_css] = attr.css;
            SVGImageView = values;
        }
    }
}
