// Stand-in for ButterKnife's entry point (the `butterknife` artifact is not served; butterknife-runtime is): binds a
// target through its generated `<Target>_ViewBinding` class, as the library does.
package butterknife

import android.view.View

object ButterKnife {
    @JvmStatic
    fun bind(target: Any, source: View): Unbinder {
        var cls: Class<*>? = target.javaClass
        while (cls != null) {
            val binding = try { Class.forName(cls.name + "_ViewBinding") } catch (e: ClassNotFoundException) { null }
            if (binding != null) return binding.getConstructor(cls, View::class.java).newInstance(target, source) as Unbinder
            cls = cls.superclass
        }
        return Unbinder.EMPTY
    }
}
