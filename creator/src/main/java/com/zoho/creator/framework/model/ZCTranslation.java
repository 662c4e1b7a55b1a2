/*
 * Describes an application's translation setup: a language type string, the offered languages and
 * the default language name. Each language is a name with a right-to-left flag. The outer fields
 * are mutable, and the list is kept by reference, while each LanguageConfiguration is fixed once
 * built.
 */
package com.zoho.creator.framework.model;

import java.util.List;

/** The languages an application offers, with its default one. */
public class ZCTranslation {
    private String languageType;
    private List<LanguageConfiguration> languageConfigurations;
    /**
     * A plain string; nothing checks that it names one of the configurations.
     */
    private String defaultLanguage;

    /**
     * Stores the given list itself, so the caller's later changes to it show through; null is
     * stored as is.
     */
    public ZCTranslation(String languageType, List<LanguageConfiguration> languageConfigurations, String defaultLanguage) {
        this.languageType = languageType;
        this.languageConfigurations = languageConfigurations;
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Immutable: both fields are final and there are no setters, so a new object is needed to
     * change a language.
     */
    public static class LanguageConfiguration {
        private final String name;
        private final boolean isRTL;

        public LanguageConfiguration(String name, boolean isRTL) {
            this.name = name;
            this.isRTL = isRTL;
        }

        public String getName() {
            return name;
        }

        public boolean isRTL() {
            return isRTL;
        }
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public List<LanguageConfiguration> getLanguageConfigurations() {
        return languageConfigurations;
    }

    public void setLanguageConfigurations(List<LanguageConfiguration> languageConfigurations) {
        this.languageConfigurations = languageConfigurations;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

}
