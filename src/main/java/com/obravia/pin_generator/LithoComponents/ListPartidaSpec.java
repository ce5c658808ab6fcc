/*
 * Litho layout spec for one match entry: the casa and fora props on two 14sp lines, then a row
 * with data and placar at 12sp, with placar set 8dp right of data. flexShrink(1) lets the column
 * narrow inside a tight parent instead of overflowing it. One click handler covers the whole
 * column and calls the listener prop with no arguments, so each listener instance has to know
 * which match it belongs to.
 */
package com.obravia.pin_generator.LithoComponents;

import com.facebook.litho.ClickEvent;
import com.facebook.litho.Column;
import com.facebook.litho.Component;
import com.facebook.litho.ComponentContext;
import com.facebook.litho.Row;
import com.facebook.litho.annotations.LayoutSpec;
import com.facebook.litho.annotations.OnCreateLayout;
import com.facebook.litho.annotations.OnEvent;
import com.facebook.litho.annotations.Prop;
import com.facebook.litho.widget.Text;
import com.facebook.yoga.YogaEdge;

@LayoutSpec
public class ListPartidaSpec {

    public interface OnPartidaClickListener {
        void onPartidaClick();
    }

    @OnCreateLayout
    static Component onCreateLayout(ComponentContext c, @Prop String casa, @Prop String fora, @Prop String data, @Prop String placar) {
        return Column.create(c)
                .flexShrink(1)
                .child(Text.create(c).text(casa).textSizeSp(14))
                .child(Text.create(c).text(fora).textSizeSp(14))
                .child(Row.create(c)
                        .child(Text.create(c).text(data).textSizeSp(12))
                        .child(Text.create(c).text(placar).textSizeSp(12).paddingDip(YogaEdge.LEFT, 8)))
                .clickHandler(ListPartida.onClick(c))
                .build();
    }

    @OnEvent(ClickEvent.class)
    static void onClick(ComponentContext c, @Prop OnPartidaClickListener listener) {
        listener.onPartidaClick();
    }
}
