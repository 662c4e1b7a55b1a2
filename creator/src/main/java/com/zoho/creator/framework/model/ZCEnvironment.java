package com.zoho.creator.framework.model;

/** The environment of an application; non-production requests carry an environment header. */
public enum ZCEnvironment {
    DEVELOPMENT, STAGE, PRODUCTION;

}
