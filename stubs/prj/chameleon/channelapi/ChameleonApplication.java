/*
 * Stand-in for the channel SDK's application class (the channel's sign-in and billing SDK is
 * outside code that can't be had here). It does nothing beyond Android's Application.
 */
package prj.chameleon.channelapi;

import android.app.Application;

public class ChameleonApplication extends Application {
}
