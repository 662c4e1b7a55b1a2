// Stand-in for the sign-in service's account chooser: instead of a sign-in page it picks the
// account named by the setting creator.signin.user (default "jane", the first user of the creator
// server stand-in's seed). A plain stand-in that lets the app's sign-in flow run.
package signin

object AccountChooserStandIn {
    fun chooseAccount(): String = System.getProperty("creator.signin.user", "jane")
}
