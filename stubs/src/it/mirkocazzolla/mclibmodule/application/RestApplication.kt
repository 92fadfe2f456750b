// Stand-in for the mclibmodule library's application base (not public): the app's Application class.
package it.mirkocazzolla.mclibmodule.application

import android.app.Application

open class RestApplication : Application()
