/*
 * Litho layout spec with no state and no click handling: it draws the txt_campeonato prop as one
 * bold 16sp text with 8dp padding on every side.
 */
package com.obravia.pin_generator.LithoComponents;

import android.graphics.Typeface;

import com.facebook.litho.Component;
import com.facebook.litho.ComponentContext;
import com.facebook.litho.annotations.LayoutSpec;
import com.facebook.litho.annotations.OnCreateLayout;
import com.facebook.litho.annotations.Prop;
import com.facebook.litho.widget.Text;
import com.facebook.yoga.YogaEdge;

@LayoutSpec
public class ListItemSpec {

    @OnCreateLayout
    static Component onCreateLayout(ComponentContext c, @Prop String txt_campeonato) {
        return Text.create(c)
                .text(txt_campeonato)
                .textSizeSp(16)
                .textStyle(Typeface.BOLD)
                .paddingDip(YogaEdge.ALL, 8)
                .build();
    }
}
