package androidx.cardview;

public final class R {

    private R() {}

    public static final class attr {
        private attr() {}

        public static final int cardBackgroundColor = 2130903162;
        public static final int cardCornerRadius = 2130903163;
        public static final int cardElevation = 2130903164;
        public static final int cardMaxElevation = 2130903166;
        public static final int cardPreventCornerOverlap = 2130903167;
        public static final int cardUseCompatPadding = 2130903168;
        public static final int cardViewStyle = 2130903169;
        public static final int contentPadding = 2130903246;
        public static final int contentPaddingBottom = 2130903247;
        public static final int contentPaddingLeft = 2130903248;
        public static final int contentPaddingRight = 2130903249;
        public static final int contentPaddingTop = 2130903250;
    }

    public static final class color {
        private color() {}

        public static final int cardview_dark_background = 2131034153;
        public static final int cardview_light_background = 2131034154;
        public static final int cardview_shadow_end_color = 2131034155;
        public static final int cardview_shadow_start_color = 2131034156;
    }

    public static final class dimen {
        private dimen() {}

        public static final int cardview_compat_inset_shadow = 2131099732;
        public static final int cardview_default_elevation = 2131099733;
        public static final int cardview_default_radius = 2131099734;
    }

    public static final class style {
        private style() {}

        public static final int Base_CardView = 2131820561;
        public static final int CardView = 2131820772;
        public static final int CardView_Dark = 2131820773;
        public static final int CardView_Light = 2131820774;
    }

    /**
     Attributes that can be used with a CardView.
     @see #CardView_android_minWidth
     @see #CardView_android_minHeight
     @see #CardView_cardBackgroundColor
     @see #CardView_cardCornerRadius
     @see #CardView_cardElevation
     @see #CardView_cardMaxElevation
     @see #CardView_cardPreventCornerOverlap
     @see #CardView_cardUseCompatPadding
     @see #CardView_contentPadding
     @see #CardView_contentPaddingBottom
     @see #CardView_contentPaddingLeft
     @see #CardView_contentPaddingRight
     @see #CardView_contentPaddingTop
     */
    public static final class styleable {
        private styleable() {}

        public static final int[] CardView = { 16843071, 16843072, 2130903162, 2130903163, 2130903164, 2130903166, 2130903167, 2130903168, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250 };

        /**
         <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         attribute's value can be found in the {@link #CardView} array.

         @attr android:minWidth
         */
        public static final int CardView_android_minWidth = 0;

        /**
         <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         attribute's value can be found in the {@link #CardView} array.

         @attr android:minHeight
         */
        public static final int CardView_android_minHeight = 1;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardBackgroundColor
         */
        public static final int CardView_cardBackgroundColor = 2;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardCornerRadius
         */
        public static final int CardView_cardCornerRadius = 3;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardElevation
         */
        public static final int CardView_cardElevation = 4;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardMaxElevation
         */
        public static final int CardView_cardMaxElevation = 5;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardUseCompatPadding
         */
        public static final int CardView_cardUseCompatPadding = 7;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         attribute's value can be found in the {@link #CardView} array.

         @attr cardPreventCornerOverlap
         */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         attribute's value can be found in the {@link #CardView} array.

         @attr contentPadding
         */
        public static final int CardView_contentPadding = 8;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         attribute's value can be found in the {@link #CardView} array.

         @attr contentPaddingBottom
         */
        public static final int CardView_contentPaddingBottom = 9;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         attribute's value can be found in the {@link #CardView} array.

         @attr contentPaddingLeft
         */
        public static final int CardView_contentPaddingLeft = 10;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         attribute's value can be found in the {@link #CardView} array.

         @attr contentPaddingRight
         */
        public static final int CardView_contentPaddingRight = 11;

        /**
         <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         attribute's value can be found in the {@link #CardView} array.

         @attr contentPaddingTop
         */
        public static final int CardView_contentPaddingTop = 12;
    }
}
