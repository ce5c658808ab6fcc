/*
 * Holds the four props of a list section and builds it through a Builder that records which props
 * were set. create makes an empty instance and a Builder bound to it. Each prop setter writes
 * straight into that instance and marks a bit, and build checks the bits before returning that
 * same instance. isEquivalentTo compares all four props, and createChildren passes them unchanged
 * to ListSectionSpec.onCreateChildren, which produces the rows.
 */
package com.obravia.pin_generator.LithoComponents;

import android.widget.Button;

import com.facebook.litho.EventHandler;
import com.facebook.litho.annotations.Prop;
import com.facebook.litho.annotations.RequiredProp;
import com.facebook.litho.annotations.ResType;
import com.facebook.litho.sections.Children;
import com.facebook.litho.sections.LoadingEvent;
import com.facebook.litho.sections.Section;
import com.facebook.litho.sections.SectionContext;
import com.google.gson.JsonArray;

import java.util.BitSet;

public final class ListSection extends Section{

    /**
     * JSON array of groups read by ListSectionSpec; isEquivalentTo compares it with equals.
     */
    @com.facebook.litho.annotations.Comparable(type = com.facebook.litho.annotations.Comparable.OTHER)
    @Prop(resType = ResType.NONE, optional = false)
    com.google.gson.JsonArray dados;

    /**
     * Bet limits per ticket, apostas_max for scheduled tickets and apostas_max_aovivo for live
     * ones, checked when an odds button is tapped.
     */
    @com.facebook.litho.annotations.Comparable(type = com.facebook.litho.annotations.Comparable.PRIMITIVE)
    @Prop(resType = ResType.NONE, optional = false)
     int apostas_max;

    @com.facebook.litho.annotations.Comparable(type = com.facebook.litho.annotations.Comparable.PRIMITIVE)
    @Prop(resType = ResType.NONE, optional = false)
    int apostas_max_aovivo;

    /**
     * Button whose text is set to the number of bets in the ticket after each add or remove.
     */
    @com.facebook.litho.annotations.Comparable(type = com.facebook.litho.annotations.Comparable.OTHER)
    @Prop(resType = ResType.NONE, optional = false)
     Button btnChart;

    private  ListSection() {
        super("ListSection");
    }

    @Override
    public boolean isEquivalentTo(Section other) {
    if (this == other) return true;
    if (other == null || getClass() != other.getClass()) return false;

    ListSection listSection = (ListSection) other;
    // The ints are compared by value, then the button and the array by equals, with null equal
    // only to null.
    if (apostas_max != listSection.apostas_max) {
        return false;
    }
    if (apostas_max_aovivo!= listSection.apostas_max_aovivo) {
        return false;
    }
    if (btnChart != null ?
        !btnChart.equals(listSection.btnChart) :
        listSection.btnChart != null ) {
        return false;
    }
     if (dados != null ?
    !dados.equals(listSection.dados) :
    listSection.dados != null ) {
    return false;
}

        return true;
}

  /** Creates a new {@link ListSection.Builder} with the given {@link com.facebook.litho.sections.SectionContext}. */
  public static ListSection.Builder create(SectionContext context) {
    // The instance is created before the builder so the setters can write props into it directly.
    ListSection instance = new ListSection();
    Builder builder = new Builder(context, instance);
    builder.init(context, instance);
    return builder;
  }

  /**
   * A builder class for {@link ListSection}
   */
  public static final class Builder extends Section.Builder<Builder> {
    /**
     * Names are indexed like the bits in mRequired: apostas_max 0, apostas_max_aovivo 1, btnChart
     * 2, dados 3, and each setter sets the matching bit.
     */
    private final String[] REQUIRED_PROPS_NAMES =
        new String[] {"apostas_max", "apostas_max_aovivo", "btnChart", "dados"};
    private final int REQUIRED_PROPS_COUNT = 4;
    private final BitSet mRequired = new BitSet(REQUIRED_PROPS_COUNT);
    com.facebook.litho.sections.SectionContext mContext;

    ListSection mListSection;

    private Builder(SectionContext context, ListSection listSection) { super(context, listSection); }
    private void init(com.facebook.litho.sections.SectionContext context, ListSection listSection) {
      mListSection=listSection;
      mContext=context;
      // Clearing here starts each builder with no prop marked as set.
      mRequired.clear();
    }

    @RequiredProp("apostas_max")
    public Builder apostas_max(int apostas_max) {
      mListSection.apostas_max=apostas_max;
      mRequired.set(0);
      return this;
    }

    @RequiredProp("apostas_max_aovivo")
    public Builder apostas_max_aovivo(int apostas_aovivo) {
        mListSection.apostas_max_aovivo=apostas_aovivo;
        mRequired.set(1);
        return this;
    }

      @RequiredProp("btnChart")
      public Builder btnChart(Button chartNumber) {
          mListSection.btnChart=chartNumber;
          mRequired.set(2);
          return this;
      }

    @RequiredProp("dados")
    public Builder dados(com.google.gson.JsonArray dados ) {
      mListSection.dados=dados;
      mRequired.set(3);
      return this;
    }

    @Override
    public Builder key(String key) {
      return super.key(key);
    }

    @Override
    public Builder loadingEventHandler(EventHandler<LoadingEvent> eventHandler) {
      return super.loadingEventHandler(eventHandler);
    }

    @Override
    public ListSection build() {
      // checkArgs gets the bitset and the names so a clear bit can be reported by prop name;
      // skipping dados, for example, leaves bit 3 clear.
      checkArgs(REQUIRED_PROPS_COUNT, mRequired, REQUIRED_PROPS_NAMES);
      return mListSection;
    }

    @Override
    public Builder getThis() {
      return this;
    }
  }

    @Override
    protected Children createChildren(SectionContext c) {
        // Children are rebuilt from the current props each time the framework asks for them.
        return ListSectionSpec.onCreateChildren(c, dados ,apostas_max, apostas_max_aovivo, btnChart );
    }
}
