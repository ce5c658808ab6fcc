// Stands in for Yoga's native library (libyoga.so, built for Android only) on the host (Robolectric):
// the JNI methods of com.facebook.yoga.YogaNative (yoga 1.19.0) call the same Yoga version through
// LWJGL's binding (org.lwjgl:lwjgl-yoga 3.3.1, natives for linux x86_64 and arm64).
// Registered in robolectric.properties (with com.facebook.yoga among the instrumented packages).
package host;

import static org.lwjgl.util.yoga.Yoga.*;

import com.facebook.yoga.YogaLogger;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNative;
import com.facebook.yoga.YogaNodeJNIBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.lwjgl.system.Configuration;
import org.lwjgl.util.yoga.YGBaselineFunc;
import org.lwjgl.util.yoga.YGMeasureFunc;
import org.lwjgl.util.yoga.YGValue;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(YogaNative.class)
public class ShadowYogaNative {

    // the Java nodes of the trees being laid out, by native pointer (for the measure/baseline callbacks)
    private static final Map<Long, YogaNodeJNIBase> NOS = new ConcurrentHashMap<>();
    // first exception thrown by a callback during a layout pass, rethrown when the pass returns
    private static final ThreadLocal<Throwable> ERRO = new ThreadLocal<>();

    static {
        // the JVM gives a native library file to one class loader only: every further Robolectric
        // sandbox extracts LWJGL's natives to a folder of its own
        String n = (String) System.getProperties().compute("host.yoga.sandboxes",
                (k, v) -> v == null ? "0" : String.valueOf(Integer.parseInt((String) v) + 1));
        if (!n.equals("0")) Configuration.SHARED_LIBRARY_EXTRACT_DIRECTORY.set("lwjgl-sandbox" + n);
    }

    private static final YGMeasureFunc MEDIDA = YGMeasureFunc.create((n, w, wm, h, hm, size) -> {
        try {
            long r = NOS.get(n).measure(w, wm, h, hm);
            size.set(YogaMeasureOutput.getWidth(r), YogaMeasureOutput.getHeight(r));
        } catch (Throwable t) {
            falhou(t);
            size.set(0, 0);
        }
    });

    private static final YGBaselineFunc LINHA_DE_BASE = YGBaselineFunc.create((n, w, h) -> {
        try {
            return NOS.get(n).baseline(w, h);
        } catch (Throwable t) {
            falhou(t);
            return 0;
        }
    });

    private static void falhou(Throwable t) {
        if (ERRO.get() == null) ERRO.set(t);
    }

    // YogaValue as YogaNodeJNIBase.valueFromLong reads it: value bits low, unit high
    private static long valor(YGValue v) {
        return (long) v.unit() << 32 | Float.floatToRawIntBits(v.value()) & 0xFFFFFFFFL;
    }

    // YogaNative's own static block would load libyoga
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void jni_YGNodeCalculateLayoutJNI(long root, float width, float height, long[] ponteiros, YogaNodeJNIBase[] nos) {
        for (int i = 0; i < nos.length; i++) NOS.put(ponteiros[i], nos[i]);
        try {
            YGNodeCalculateLayout(root, width, height, YGNodeStyleGetDirection(root));
        } finally {
            for (long p : ponteiros) NOS.remove(p);
        }
        Throwable t = ERRO.get();
        if (t != null) {
            ERRO.remove();
            if (t instanceof Error) throw (Error) t;
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }
        for (int i = 0; i < nos.length; i++) transfere(ponteiros[i], nos[i]);
    }

    // the layout output of one node into its YogaNodeJNIBase.arr: [0] flags (MARGIN 1, PADDING 2,
    // BORDER 4, DOES_LEGACY_STRETCH_BEHAVIOUR 8, HAS_NEW_LAYOUT 16), [1] width, [2] height, [3] left,
    // [4] top, [5] direction, then margin, padding and border, each as left, top, right, bottom
    private static void transfere(long n, YogaNodeJNIBase no) {
        // Every node passed gets all 18 slots and the margin, padding and border flags, so
        // YogaNodeJNIBase finds each edge group at a fixed place. Yoga's own JNI layer packs only
        // the edge groups a node has set.
        float[] arr = new float[18];
        arr[0] = 1 | 2 | 4 | (YGNodeLayoutGetDidLegacyStretchFlagAffectLayout(n) ? 8 : 0) | (YGNodeGetHasNewLayout(n) ? 16 : 0);
        arr[1] = YGNodeLayoutGetWidth(n);
        arr[2] = YGNodeLayoutGetHeight(n);
        arr[3] = YGNodeLayoutGetLeft(n);
        arr[4] = YGNodeLayoutGetTop(n);
        arr[5] = YGNodeLayoutGetDirection(n);
        for (int e = YGEdgeLeft; e <= YGEdgeBottom; e++) {
            arr[6 + e] = YGNodeLayoutGetMargin(n, e);
            arr[10 + e] = YGNodeLayoutGetPadding(n, e);
            arr[14 + e] = YGNodeLayoutGetBorder(n, e);
        }
        YGNodeSetHasNewLayout(n, false);
        ReflectionHelpers.setField(no, "arr", arr);
    }

    // config
    @Implementation protected static long jni_YGConfigNewJNI() { return YGConfigNew(); }
    @Implementation protected static void jni_YGConfigFreeJNI(long c) { YGConfigFree(c); }
    @Implementation protected static void jni_YGConfigSetExperimentalFeatureEnabledJNI(long c, int f, boolean b) { YGConfigSetExperimentalFeatureEnabled(c, f, b); }
    @Implementation protected static void jni_YGConfigSetUseWebDefaultsJNI(long c, boolean b) { YGConfigSetUseWebDefaults(c, b); }
    @Implementation protected static void jni_YGConfigSetPrintTreeFlagJNI(long c, boolean b) { YGConfigSetPrintTreeFlag(c, b); }
    @Implementation protected static void jni_YGConfigSetPointScaleFactorJNI(long c, float f) { YGConfigSetPointScaleFactor(c, f); }
    @Implementation protected static void jni_YGConfigSetUseLegacyStretchBehaviourJNI(long c, boolean b) { YGConfigSetUseLegacyStretchBehaviour(c, b); }
    @Implementation protected static void jni_YGConfigSetShouldDiffLayoutWithoutLegacyStretchBehaviourJNI(long c, boolean b) { YGConfigSetShouldDiffLayoutWithoutLegacyStretchBehaviour(c, b); }
    // Yoga's own logger (stdout) stays: Litho sets none
    @Implementation protected static void jni_YGConfigSetLoggerJNI(long c, YogaLogger l) { }

    // node tree
    @Implementation protected static long jni_YGNodeNewJNI() { return YGNodeNew(); }
    @Implementation protected static long jni_YGNodeNewWithConfigJNI(long c) { return YGNodeNewWithConfig(c); }
    @Implementation protected static void jni_YGNodeFreeJNI(long n) { YGNodeFree(n); }
    @Implementation protected static void jni_YGNodeResetJNI(long n) { YGNodeReset(n); }
    @Implementation protected static long jni_YGNodeCloneJNI(long n) { return YGNodeClone(n); }
    @Implementation protected static void jni_YGNodeInsertChildJNI(long n, long c, int i) { YGNodeInsertChild(n, c, i); }
    @Implementation protected static void jni_YGNodeSwapChildJNI(long n, long c, int i) { YGNodeSwapChild(n, c, i); }
    @Implementation protected static void jni_YGNodeRemoveChildJNI(long n, long c) { YGNodeRemoveChild(n, c); }
    // a clone's children stay owned by the original: only the clone's list is emptied
    @Implementation protected static void jni_YGNodeClearChildrenJNI(long n) { YGNodeRemoveAllChildren(n); }
    @Implementation protected static void jni_YGNodeSetIsReferenceBaselineJNI(long n, boolean b) { YGNodeSetIsReferenceBaseline(n, b); }
    @Implementation protected static boolean jni_YGNodeIsReferenceBaselineJNI(long n) { return YGNodeIsReferenceBaseline(n); }
    @Implementation protected static boolean jni_YGNodeIsDirtyJNI(long n) { return YGNodeIsDirty(n); }
    @Implementation protected static void jni_YGNodeMarkDirtyJNI(long n) { YGNodeMarkDirty(n); }
    @Implementation protected static void jni_YGNodeMarkDirtyAndPropogateToDescendantsJNI(long n) { YGNodeMarkDirtyAndPropogateToDescendants(n); }
    @Implementation protected static void jni_YGNodeCopyStyleJNI(long d, long s) { YGNodeCopyStyle(d, s); }
    @Implementation protected static void jni_YGNodeSetHasMeasureFuncJNI(long n, boolean b) { YGNodeSetMeasureFunc(n, b ? MEDIDA : null); }
    @Implementation protected static void jni_YGNodeSetHasBaselineFuncJNI(long n, boolean b) { YGNodeSetBaselineFunc(n, b ? LINHA_DE_BASE : null); }
    // LWJGL binds no YGNodePrint
    @Implementation protected static void jni_YGNodePrintJNI(long n) { }
    // no caller in yoga 1.19.0 nor Litho
    @Implementation protected static void jni_YGNodeSetStyleInputsJNI(long n, float[] s, int t) { throw new UnsupportedOperationException("setStyleInputs"); }

    // style: enums
    @Implementation protected static int jni_YGNodeStyleGetDirectionJNI(long n) { return YGNodeStyleGetDirection(n); }
    @Implementation protected static void jni_YGNodeStyleSetDirectionJNI(long n, int v) { YGNodeStyleSetDirection(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetFlexDirectionJNI(long n) { return YGNodeStyleGetFlexDirection(n); }
    @Implementation protected static void jni_YGNodeStyleSetFlexDirectionJNI(long n, int v) { YGNodeStyleSetFlexDirection(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetJustifyContentJNI(long n) { return YGNodeStyleGetJustifyContent(n); }
    @Implementation protected static void jni_YGNodeStyleSetJustifyContentJNI(long n, int v) { YGNodeStyleSetJustifyContent(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetAlignItemsJNI(long n) { return YGNodeStyleGetAlignItems(n); }
    @Implementation protected static void jni_YGNodeStyleSetAlignItemsJNI(long n, int v) { YGNodeStyleSetAlignItems(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetAlignSelfJNI(long n) { return YGNodeStyleGetAlignSelf(n); }
    @Implementation protected static void jni_YGNodeStyleSetAlignSelfJNI(long n, int v) { YGNodeStyleSetAlignSelf(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetAlignContentJNI(long n) { return YGNodeStyleGetAlignContent(n); }
    @Implementation protected static void jni_YGNodeStyleSetAlignContentJNI(long n, int v) { YGNodeStyleSetAlignContent(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetPositionTypeJNI(long n) { return YGNodeStyleGetPositionType(n); }
    @Implementation protected static void jni_YGNodeStyleSetPositionTypeJNI(long n, int v) { YGNodeStyleSetPositionType(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetFlexWrapJNI(long n) { return YGNodeStyleGetFlexWrap(n); }
    @Implementation protected static void jni_YGNodeStyleSetFlexWrapJNI(long n, int v) { YGNodeStyleSetFlexWrap(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetOverflowJNI(long n) { return YGNodeStyleGetOverflow(n); }
    @Implementation protected static void jni_YGNodeStyleSetOverflowJNI(long n, int v) { YGNodeStyleSetOverflow(n, v); }
    @Implementation protected static int jni_YGNodeStyleGetDisplayJNI(long n) { return YGNodeStyleGetDisplay(n); }
    @Implementation protected static void jni_YGNodeStyleSetDisplayJNI(long n, int v) { YGNodeStyleSetDisplay(n, v); }

    // style: floats
    @Implementation protected static float jni_YGNodeStyleGetFlexJNI(long n) { return YGNodeStyleGetFlex(n); }
    @Implementation protected static void jni_YGNodeStyleSetFlexJNI(long n, float v) { YGNodeStyleSetFlex(n, v); }
    @Implementation protected static float jni_YGNodeStyleGetFlexGrowJNI(long n) { return YGNodeStyleGetFlexGrow(n); }
    @Implementation protected static void jni_YGNodeStyleSetFlexGrowJNI(long n, float v) { YGNodeStyleSetFlexGrow(n, v); }
    @Implementation protected static float jni_YGNodeStyleGetFlexShrinkJNI(long n) { return YGNodeStyleGetFlexShrink(n); }
    @Implementation protected static void jni_YGNodeStyleSetFlexShrinkJNI(long n, float v) { YGNodeStyleSetFlexShrink(n, v); }
    @Implementation protected static float jni_YGNodeStyleGetAspectRatioJNI(long n) { return YGNodeStyleGetAspectRatio(n); }
    @Implementation protected static void jni_YGNodeStyleSetAspectRatioJNI(long n, float v) { YGNodeStyleSetAspectRatio(n, v); }
    @Implementation protected static float jni_YGNodeStyleGetBorderJNI(long n, int e) { return YGNodeStyleGetBorder(n, e); }
    @Implementation protected static void jni_YGNodeStyleSetBorderJNI(long n, int e, float v) { YGNodeStyleSetBorder(n, e, v); }

    // style: values (point, percent, auto)
    @Implementation protected static long jni_YGNodeStyleGetFlexBasisJNI(long n) { return valor(YGNodeStyleGetFlexBasis(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetFlexBasisJNI(long n, float v) { YGNodeStyleSetFlexBasis(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetFlexBasisPercentJNI(long n, float v) { YGNodeStyleSetFlexBasisPercent(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetFlexBasisAutoJNI(long n) { YGNodeStyleSetFlexBasisAuto(n); }
    @Implementation protected static long jni_YGNodeStyleGetMarginJNI(long n, int e) { return valor(YGNodeStyleGetMargin(n, e, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetMarginJNI(long n, int e, float v) { YGNodeStyleSetMargin(n, e, v); }
    @Implementation protected static void jni_YGNodeStyleSetMarginPercentJNI(long n, int e, float v) { YGNodeStyleSetMarginPercent(n, e, v); }
    @Implementation protected static void jni_YGNodeStyleSetMarginAutoJNI(long n, int e) { YGNodeStyleSetMarginAuto(n, e); }
    @Implementation protected static long jni_YGNodeStyleGetPaddingJNI(long n, int e) { return valor(YGNodeStyleGetPadding(n, e, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetPaddingJNI(long n, int e, float v) { YGNodeStyleSetPadding(n, e, v); }
    @Implementation protected static void jni_YGNodeStyleSetPaddingPercentJNI(long n, int e, float v) { YGNodeStyleSetPaddingPercent(n, e, v); }
    @Implementation protected static long jni_YGNodeStyleGetPositionJNI(long n, int e) { return valor(YGNodeStyleGetPosition(n, e, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetPositionJNI(long n, int e, float v) { YGNodeStyleSetPosition(n, e, v); }
    @Implementation protected static void jni_YGNodeStyleSetPositionPercentJNI(long n, int e, float v) { YGNodeStyleSetPositionPercent(n, e, v); }
    @Implementation protected static long jni_YGNodeStyleGetWidthJNI(long n) { return valor(YGNodeStyleGetWidth(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetWidthJNI(long n, float v) { YGNodeStyleSetWidth(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetWidthPercentJNI(long n, float v) { YGNodeStyleSetWidthPercent(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetWidthAutoJNI(long n) { YGNodeStyleSetWidthAuto(n); }
    @Implementation protected static long jni_YGNodeStyleGetHeightJNI(long n) { return valor(YGNodeStyleGetHeight(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetHeightJNI(long n, float v) { YGNodeStyleSetHeight(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetHeightPercentJNI(long n, float v) { YGNodeStyleSetHeightPercent(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetHeightAutoJNI(long n) { YGNodeStyleSetHeightAuto(n); }
    @Implementation protected static long jni_YGNodeStyleGetMinWidthJNI(long n) { return valor(YGNodeStyleGetMinWidth(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetMinWidthJNI(long n, float v) { YGNodeStyleSetMinWidth(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetMinWidthPercentJNI(long n, float v) { YGNodeStyleSetMinWidthPercent(n, v); }
    @Implementation protected static long jni_YGNodeStyleGetMinHeightJNI(long n) { return valor(YGNodeStyleGetMinHeight(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetMinHeightJNI(long n, float v) { YGNodeStyleSetMinHeight(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetMinHeightPercentJNI(long n, float v) { YGNodeStyleSetMinHeightPercent(n, v); }
    @Implementation protected static long jni_YGNodeStyleGetMaxWidthJNI(long n) { return valor(YGNodeStyleGetMaxWidth(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetMaxWidthJNI(long n, float v) { YGNodeStyleSetMaxWidth(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetMaxWidthPercentJNI(long n, float v) { YGNodeStyleSetMaxWidthPercent(n, v); }
    @Implementation protected static long jni_YGNodeStyleGetMaxHeightJNI(long n) { return valor(YGNodeStyleGetMaxHeight(n, YGValue.create())); }
    @Implementation protected static void jni_YGNodeStyleSetMaxHeightJNI(long n, float v) { YGNodeStyleSetMaxHeight(n, v); }
    @Implementation protected static void jni_YGNodeStyleSetMaxHeightPercentJNI(long n, float v) { YGNodeStyleSetMaxHeightPercent(n, v); }
}
