/*
 * Wraps the framework's connection calls in blocking functions that Java code such as
 * FormFragment's single field-call executor can call from a background thread. Each function
 * blocks its caller with runBlocking until the call returns, so none of them may run on the main
 * thread. A ZCException raised inside reaches the caller, and the @Throws annotations declare it
 * to Java. The functions hold no state of their own: every call goes back to the framework with
 * the application and connection it is given.
 */
package com.zoho.creator.ui.form

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.connection.ZCConnection
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations
import com.zoho.creator.framework.model.connection.ZCConnectionForm
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.runBlocking

/** The connection calls of the form screens, run on the calling (background) thread. */
object ConnectionFormTasks {

    /** The app's connections that the form uses and that hold no authorisation yet. */
    @JvmStatic
    @Throws(ZCException::class)
    fun unauthorisedConnectionsOfForm(application: ZCApplication, formLinkName: String): List<ZCConnection> = runBlocking {
        // A connection is kept when the form's link name is among the components that use it and
        // its existing authorisations are null or empty. The && skips the authorisation request
        // for connections the form doesn't use, so n connections cost between n+1 and 2n+1
        // requests, made one after another.
        ZOHOCreator.getConnectionReferencesForApp(application).filter { connection ->
            ZOHOCreator.getComponentsForConnection(application, connection).contains(formLinkName) &&
                ZOHOCreator.getExistingAuthorizationsForConnection(application, connection)?.authorizations.isNullOrEmpty()
        }
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun connection(application: ZCApplication, linkName: String): ZCConnection? = runBlocking {
        // Gives the first connection whose link name matches. An unknown name, or an app with no
        // connections, gives null.
        ZOHOCreator.getConnectionReferencesForApp(application).firstOrNull { it.connectionLinkName == linkName }
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun authorizations(application: ZCApplication, connection: ZCConnection): ZCConnectionAuthorizations? = runBlocking {
        // The result may be null or may hold an empty list; unauthorisedConnectionsOfForm treats
        // both as "not authorised".
        ZOHOCreator.getExistingAuthorizationsForConnection(application, connection)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun authParams(application: ZCApplication, connection: ZCConnection): ZCConnectionForm? = runBlocking {
        // Gives the form of service parameters that a new authorisation needs, or null.
        ZOHOCreator.getServiceAuthParamsForConnectionAuthorization(application, connection)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun reuse(application: ZCApplication, connection: ZCConnection, data: ZCConnectionAuthorizationData, name: String): Boolean = runBlocking {
        // Reuses an existing authorisation under the given name; the Boolean is the framework's
        // answer.
        ZOHOCreator.reuseAuthorizationForConnection(application, connection, data, name)
    }

    @JvmStatic
    @Throws(ZCException::class)
    fun create(application: ZCApplication, connection: ZCConnection, form: ZCConnectionForm): ZCActionResult = runBlocking {
        // The form's fields are serialised with getJsonStringForSubmit(null) and sent as the new
        // authorisation; the returned action result carries success or error.
        ZOHOCreator.createAuthorizationForConnection(application, connection, form.getJsonStringForSubmit(null))
    }
}
