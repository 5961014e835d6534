/*
 * Reuses BaseDesign's parsing but maps styles to layout ids with its own table. It adds live_slide
 * and sends unknown styles to the plain list item instead of the big row item.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.R;

public class Design extends BaseDesign {

    public Design(String style) {
        super(style);
    }

    public Design(String style, int count) {
        super(style, count);
    }

    @Override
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
            case "live_slide":
                return R.layout.item_live_slide;
            default:
                // The base call's result is discarded, so for an unknown style like "tile" the id
                // is always item_list.
                super.parseStyle(inputStyle);
                return R.layout.item_list;
        }
    }


}
