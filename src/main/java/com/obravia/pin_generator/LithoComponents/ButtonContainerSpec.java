/*
 * Litho layout spec for a tappable odds label: the cotacao text is drawn white on a dark blue fill
 * while selected, and black on a transparent background otherwise. The selected flag is Litho
 * state, seeded once from the initSelecionado prop, so later changes to that prop do not reset it.
 * A tap asks the listener first, and only a true answer flips the state through the generated
 * ButtonContainer.toggleSelecionado, which makes Litho rebuild the layout with the other colours.
 */
package com.obravia.pin_generator.LithoComponents;

import android.graphics.Color;

import com.facebook.litho.ClickEvent;
import com.facebook.litho.Component;
import com.facebook.litho.ComponentContext;
import com.facebook.litho.StateValue;
import com.facebook.litho.annotations.LayoutSpec;
import com.facebook.litho.annotations.OnCreateInitialState;
import com.facebook.litho.annotations.OnCreateLayout;
import com.facebook.litho.annotations.OnEvent;
import com.facebook.litho.annotations.OnUpdateState;
import com.facebook.litho.annotations.Prop;
import com.facebook.litho.annotations.State;
import com.facebook.litho.widget.Text;
import com.facebook.yoga.YogaEdge;

@LayoutSpec
public class ButtonContainerSpec {

    public interface OnButtonClickListener {
        boolean onButtonClick();
    }

    @OnCreateInitialState
    static void onCreateInitialState(ComponentContext c, StateValue<Boolean> selecionado, @Prop boolean initSelecionado) {
        selecionado.set(initSelecionado);
    }

    @OnCreateLayout
    static Component onCreateLayout(ComponentContext c, @Prop String cotacao, @State boolean selecionado) {
        return Text.create(c)
                .text(cotacao)
                .textSizeSp(14)
                .textColor(selecionado ? Color.WHITE : Color.BLACK)
                .backgroundColor(selecionado ? Color.parseColor("#303F9F") : Color.TRANSPARENT)
                .paddingDip(YogaEdge.ALL, 8)
                .clickHandler(ButtonContainer.onClick(c))
                .build();
    }

    // The quote is marked or unmarked only when the listener accepted the tap.
    @OnEvent(ClickEvent.class)
    static void onClick(ComponentContext c, @Prop OnButtonClickListener listener) {
        if (listener.onButtonClick()) ButtonContainer.toggleSelecionado(c);
    }

    @OnUpdateState
    static void toggleSelecionado(StateValue<Boolean> selecionado) {
        // Reads and writes the same StateValue, so two queued toggles cancel each other out.
        selecionado.set(!selecionado.get());
    }
}
