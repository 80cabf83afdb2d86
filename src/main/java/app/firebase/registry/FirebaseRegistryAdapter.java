/*
 * One class implements ten unrelated callback interfaces, so a single instance can be handed to
 * text fields, Firebase component registration, Crashlytics report transport, Compose text and tab
 * layouts. The final kind, set at construction, picks the branch in isIncluded, create, extract,
 * handle and onConfigureTab. countLength, processRegistrar, apply, onFailure and filter ignore it.
 * No other state exists, so an instance's behaviour is fixed once it is built.
 */
package app.firebase.registry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.Editable;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextInclusionStrategy;
import androidx.compose.ui.text.input.OffsetMapping;
import androidx.compose.ui.text.input.TransformedText;
import androidx.compose.ui.text.input.VisualTransformation;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import java.nio.charset.Charset;
import java.util.List;

public final class FirebaseRegistryAdapter implements TextInputLayout.LengthCounter, TextInclusionStrategy, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor, Deferred.DeferredHandler, ComponentFactory, OnFailureListener, VisualTransformation, Transformer, TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Any value without its own case in a switch falls to that switch's default. For example, kind
     * 0 in create calls FirebaseSessionsRegistrar.b.
     */
    public final int kind;
    public FirebaseRegistryAdapter(int kind) { this.kind = kind; }
    private void handleProvider(Provider provider) {}
    /**
     * A null text counts as 0. Otherwise UTF-16 chars are counted, so a character outside the
     * Basic Multilingual Plane counts as 2.
     */
    @Override
    public int countLength(Editable text) { return text != null ? text.length() : 0; }
    /**
     * The registrar's component list is returned as is, with nothing filtered or added.
     */
    @Override
    public List processRegistrar(ComponentRegistrar registrar) { return registrar.getComponents(); }
    @Override
    public Object apply(Object crashlyticsReport) {
        // Any input that is not a CrashlyticsReport fails this cast with ClassCastException. The
        // report becomes a JSON string, then UTF-8 bytes, so a non-ASCII character takes more than
        // one byte.
        CrashlyticsReport report = (CrashlyticsReport) crashlyticsReport;
        String json = CrashlyticsReportJsonTransform.a.b(report);
        return json.getBytes(Charset.forName("UTF-8"));
    }
    @Override
    public boolean isIncluded(Rect rect, Rect rect2) {
        // Kind 1 and every other kind call different members, with the two rectangles in swapped
        // roles.
        switch (this.kind) {
            default: return rect2.a(rect.b());
            case 1: return rect.g(rect2);
        }
    }
    @Override
    public Object create(ComponentContainer componentContainer) {
        // Kinds 0–8, 13–16, 20 and any value above 26 reach the default. Cases 9–11 take their
        // value from a lazy's get().
        switch (this.kind) {
            default: return FirebaseSessionsRegistrar.b(componentContainer);
            case 17: return TransportRegistrar.c(componentContainer);
            case 18: return TransportRegistrar.b(componentContainer);
            case 19: return TransportRegistrar.a(componentContainer);
            case 9: return ExecutorsRegistrar.a.get();
            case 10: return ExecutorsRegistrar.c.get();
            case 11: return ExecutorsRegistrar.b.get();
            // This case returns the UiExecutor singleton and never reads the container.
            case 12:
                Lazy lazy =
                ExecutorsRegistrar.a;
                UiExecutor uiExecutor = UiExecutor.INSTANCE;
                return uiExecutor;
            case 21: return FirebaseInstallationsRegistrar.a(componentContainer);
            case 22: return FirebaseSessionsRegistrar.f(componentContainer);
            case 23: return FirebaseSessionsRegistrar.e(componentContainer);
            case 24: return FirebaseSessionsRegistrar.d(componentContainer);
            case 25: return FirebaseSessionsRegistrar.c(componentContainer);
            case 26: return FirebaseSessionsRegistrar.a(componentContainer);
        }
    }
    @Override
    public String extract(Context context) {
        switch (this.kind) {
            // Returns "" when the package manager reports no installer; otherwise the installer's
            // name goes through FirebaseCommonRegistrar.a.
            default:
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installerPackageName != null) return FirebaseCommonRegistrar.a(installerPackageName);
                return "";
            // The SDK level becomes a decimal string, so a target of 34 yields "34"; a null
            // ApplicationInfo yields "".
            case 3:
                ApplicationInfo appInfo = context.getApplicationInfo();
                if (appInfo != null) return String.valueOf(appInfo.targetSdkVersion);
                return "";
            case 4:
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) return String.valueOf(applicationInfo.minSdkVersion);
                return "";
            // Features are checked in order: television, watch, automotive, embedded. The first
            // match wins, so a device reporting none of them yields "".
            case 5:
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) return "tv";
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) return "watch";
                if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) return "auto";
                boolean hasEmbeddedFeature = context.getPackageManager().hasSystemFeature("android.hardware.type.embedded");
                if (hasEmbeddedFeature) return "embedded";
                return "";
        }
    }
    @Override
    public void handle(Provider provider) {
        // Kind 8 returns without touching the provider.
        switch (this.kind) {
            default:
                provider.get();
                throw new ClassCastException();
            case 8:
                return;
        }
    }
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Kind 28 and every other kind use separate label pairs for positions 0 and 1. Any other
        // position passes null to tab.a.
        switch (this.kind) {
            default:
                String name = null;
                switch (position) {
                    default: tab.a(name);
                             return;
                    case 0: name = "HR / HRV";
                            tab.a(name);
                            return;
                    case 1: name = "QT Interval";
                            tab.a(name);
                            return;
                }
            case 28:
                name = null;
                switch (position) {
                    default: tab.a(name);
                            return;
                    case 0: name = "Heart Rate";
                            tab.a(name);
                            return;
                    case 1: name = "Heart Rhythm";
                            tab.a(name);
                            return;
                }
        }
    }
    @Override
    public void onFailure(Exception exception) {
        // The message and the exception are only handed to Logger.a's c member; nothing is
        // rethrown or retried here.
        Logger companion = Logger.a;
        companion.c("Error fetching settings.", exception);
    }
    @Override
    public TransformedText filter(AnnotatedString annotatedString) {
        // The text is returned as is, paired with the mapping held in OffsetMapping.Companion's a
        // field. No characters are added or removed here.
        OffsetMapping.Companion companion = OffsetMapping.Companion;
        OffsetMapping offsetMapping = companion.a;
        return new TransformedText(annotatedString, offsetMapping);
    }
}
