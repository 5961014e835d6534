/*
 * Turns a style string into a LayoutType, a column count, flags and a list of layout resource ids.
 * A comma-separated style yields one resource per entry and a Staggered layout. A single style
 * goes through a switch that sets flags and may change the column count. parseStyle is overridable
 * and is called from the constructor, so a subclass's version decides the resource ids.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.R;
import com.obvelin.tv.enums.LayoutType;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseDesign {
    public LayoutType layoutType = LayoutType.VerticalList;
    public int numColumns;
    public List<Integer> styles = new ArrayList<>();
    public int direction = 1;
    public boolean isSchedule = false;
    public boolean isGrid = false, isTight = false;

    BaseDesign(String style) {
        this(style, 2);
    }

    BaseDesign(String style, int count) {
        layoutType = LayoutType.VerticalList;
        if (!Utils.exists(style)) {
            style = "list";
        }
        // Fewer than two items gives one column; otherwise the column count from Utils applies.
        // For example, count 1 gives 1 and count 5 gives getGridColumns().
        numColumns = count < 2
                ? 1
                : Utils.getGridColumns();
        if (style.contains(",")) {
            String[] typesList = style.split(",");
            for (String s : typesList) {
                // Each part is trimmed and lower-cased, so "List, Row" gives list and row
                // resources. The single-style path below does neither, so "List" there hits no
                // case.
                s = s.toLowerCase().trim();
                styles.add(parseStyle(s));
            }
            isGrid = false;
            layoutType = LayoutType.Staggered;
        } else {
            styles.add(parseStyle(style));
            // Unmatched styles keep VerticalList and the column count set above; menu adds one
            // column, so 3 becomes 4.
            switch (style) {
                case "list":
                case "list_big":
                    layoutType = LayoutType.VerticalGrid;
                    isGrid = true;
                    break;
                case "meta_grid":
                case "schedule":
                    layoutType = LayoutType.VerticalGrid;
                    isSchedule = true;
                    break;
                case "list_tiny":
                    layoutType = LayoutType.VerticalGrid;
                    numColumns = 1;
                    break;
                case "grid":
                case "row":
                    layoutType = LayoutType.HorizontalList;
                    break;
                case "row_big":
                case "row_tight":
                    layoutType = LayoutType.HorizontalList;
                    isTight = true;
                    break;
                case "menu":
                    layoutType = LayoutType.HorizontalList;
                    numColumns = numColumns + 1;
                    break;
                case "carousel":
                    layoutType = LayoutType.HorizontalCarousel;
                    break;
            }
        }
    }

    public int parseStyle(String inputStyle) {
        switch (inputStyle) {
            case "list":
                return R.layout.item_list;
            case "list_big":
                return R.layout.item_list_big;
            case "list_tiny":
                return R.layout.item_list_tiny;
            case "meta_grid":
            case "menu":
                return R.layout.menu_item;
            case "row":
                return R.layout.item_row;
            case "row_big":
                return R.layout.item_row_big;
            case "row_tight":
                return R.layout.item_row_tight;


            case "grid":
                return R.layout.item_grid;
            case "carousel":
                return R.layout.item_list_big;
            default:
                return R.layout.item_row_big;
        }
    }

    /**
     * Depends only on layoutType, not on the isGrid field: "schedule" sets VerticalGrid, so this
     * returns true while the field stays false.
     */
    public boolean isGrid() {
        return layoutType == LayoutType.VerticalGrid || layoutType == LayoutType.HorizontalGrid;
    }
}
