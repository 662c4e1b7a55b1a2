// Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7 24.2.0),
// the base of LolliPin's PinCompatActivity. That artifact is served, but its resources clash with
// AndroidX appcompat's in the app's one resource table (aapt: "navigationMode already defined"), and
// no build step rewrites LolliPin's references as Android's Jetifier would: this is the AndroidX
// AppCompatActivity that the app uses, which Jetifier would rewrite it to.
package android.support.v7.app

open class AppCompatActivity : androidx.appcompat.app.AppCompatActivity()
