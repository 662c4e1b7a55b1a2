/*
 * Two certificate-checking choices: secure, or with no check.
 */
package com.zoho.rtcp_core.connection

enum class TlsCertPolicy {
    TlsCertPolicySecure,
    TlsCertPolicyInsecureNoCheck,
}
