package com.zoho.creator.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class CreatorOAuthUtil {
    private static CreatorOAuthProvider defaultProvider;

    /**
     * Created on the first call and reused until setDefaultOAuthProvider replaces it.
     */
    public static CreatorOAuthProvider getOAuthProvider() {
        if (defaultProvider == null) {
            defaultProvider = ZCreatorApplicationExtension.provideOAuthProvider(ZCreatorApplication.delegate);
        }

        return defaultProvider;
    }

    public static CreatorOAuthProvider getOAuthProvider(@ProviderType int providerType) {
        // 3 returns the automation provider and 2 the client portal provider. Any other value
        // returns the default provider.
        if (providerType == 3) {
            return AutomationOAuthProvider.Companion.getINSTANCE();
        } else if (providerType == 2) {
            return ZCreatorApplicationExtension.provideClientPortalOAuthProvider(ZCreatorApplication.delegate);
        }
        return ZCreatorApplicationExtension.provideOAuthProvider(ZCreatorApplication.delegate);
    }

    /**
     * Replaces the provider that the no-argument getter returns.
     */
    public synchronized static void setDefaultOAuthProvider(@ProviderType int providerType) {
        defaultProvider = CreatorOAuthUtil.getOAuthProvider(providerType);
    }

    /**
     * Records in the private "Login" preferences which scopes this login carried. The connections
     * and AR flags are written only when those features apply. commit is synchronous, so the flags
     * are on disk before this returns.
     */
    public static void setLoginComplete(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IS_USER_LOGGED_IN_AFTER_THE_5_4_4_UPDATE", true);
        editor.putBoolean("IS_USER_LOGGED_IN_AFTER_THE_5_5_0_UPDATE", true);
        editor.putBoolean("IS_USER_LOGGED_IN_BOOKINGS_SCOPE", true);
        if (MobileUtil.isConnectionsFeatureEnabled()) {
            editor.putBoolean("IS_LOGGED_IN_WITH_SCOPES_ADDED_IN_CONNECTIONS_FEATURE", true);
        }
        editor.putBoolean("IS_LOGGED_IN_WITH_V2_API_SCOPES", true);
        if (MobileUtilNew.INSTANCE.isStratusAPIScopeEnhancementRequiredForARFeature(context)) {
            editor.putBoolean("IS_LOGGED_IN_WITH_STRATUS_SCOPE_FOR_AR_FEATURE", true);
        }
        editor.commit();

    }

    /**
     * Only marks the parameter; nothing checks or restricts the int values passed.
     */
    @Target(ElementType.PARAMETER)
    public @interface ProviderType {
    }

    /**
     * Marks an application environment parameter (development, stage or production).
     */
    @Target(ElementType.PARAMETER)
    public @interface ApplicationEnvironment {
    }
}
