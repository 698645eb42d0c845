/*
 * Sizes a grid or list cell as a square fitted to the parent's width and lays out the four photo
 * views inside it. layoutGridItem computes the cell side, then, when the view is or holds a
 * GridItemView, gives each photo a square side and half-spacing margins through applyLayoutParams,
 * or in reverse mode a double-width fourth photo.
 */
package com.dalviza.melribex.view;

import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.widget.GridItemView;
import com.dalviza.melribex.widget.ListItemView;

public class PhotoGridItemUtil {

    public static void layoutGridItem(View gridItem, AbsListView parent, float fractionTall, int columnCount, boolean reverse) {
        Resources res = MelribexApplication.getInstance().getResources();
        int spacing = res.getDimensionPixelSize(R.dimen.fg_photo_grid_photo_spacing);
        int totalSpacing = (columnCount - 1) * spacing;
        // Example: parent width 1000, 3 columns, spacing 10 and fractionTall 1 give (1000 - 20) /
        // 3 = 326.67, truncated to 326.
        int colWidth = (int)((float) (parent.getWidth() - totalSpacing) / columnCount * fractionTall);

        // Width and height both take colWidth, so the cell is square.
        if (gridItem.getLayoutParams() == null) {
            gridItem.setLayoutParams(new AbsListView.LayoutParams(colWidth, colWidth));
        } else {
            gridItem.getLayoutParams().width = colWidth;
            gridItem.getLayoutParams().height = colWidth;
        }
        
        GridItemView itemView = null;
        if (GridItemView.class.isInstance(gridItem)) {
            itemView = GridItemView.class.cast(gridItem);
        } else if (ListItemView.class.isInstance(gridItem)) {
            itemView = ListItemView.class.cast(gridItem).gridItemView;
        }
        
        if (itemView != null) {
            // Each photo side is colWidth / columnCount, 326 / 3 = 108 in the example, and each
            // photo gets half-spacing margins on two of its sides.
            applySquareLayout(itemView.firstPhotoView, spacing / 2, spacing / 2, 0, 0, colWidth / columnCount);
            applySquareLayout(itemView.secondPhotoView, 0, spacing / 2, spacing / 2, 0, colWidth / columnCount);
            applySquareLayout(itemView.thirdPhotoView, 0, 0, spacing / 2, spacing / 2, colWidth / columnCount);
            // In reverse mode the fourth photo is twice as wide as tall, 216 by 108 in the
            // example.
            if (reverse)
                applyLayoutParams(itemView.fourthPhotoView, 0, spacing / 2, 0, spacing / 2, colWidth / columnCount, colWidth / columnCount * 2);
            else
                applySquareLayout(itemView.fourthPhotoView, 0, spacing / 2, 0, spacing / 2, colWidth / columnCount);
        }
    }
    
    public static void layoutGridItem(View gridItem, AbsListView parent, int columnCount) {
        layoutGridItem(gridItem, parent, 1f, columnCount, false);
    }
    
    private static void applySquareLayout(View view, int left, int top, int right, int bottom, int sideLength) {
        applyLayoutParams(view, left, top, right, bottom, sideLength, sideLength);
    }
    
    /**
     * Takes height before width; the view must already carry RelativeLayout params, and a null
     * view is skipped.
     */
    private static void applyLayoutParams(View view, int left, int top, int right, int bottom, int height, int width) {
        if (view != null) {
            RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(view.getLayoutParams());
            params.setMargins(left, top, right, bottom);
            params.width = width;
            params.height = height;
        }
    }

}
