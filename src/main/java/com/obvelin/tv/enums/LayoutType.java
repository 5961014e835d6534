package com.obvelin.tv.enums;

/**
 * How a widget's posts are laid out (see BaseDesign and WidgetViewOld).
 */
public enum LayoutType {
    VerticalList, VerticalGrid, HorizontalList, HorizontalGrid, HorizontalCarousel, VerticalCarousel, Staggered, SliderBig
}
