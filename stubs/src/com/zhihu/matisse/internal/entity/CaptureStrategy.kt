// Stand-in for Matisse's capture settings (not served here): where a photo taken in the chooser is stored.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
