// Stand-in for Matisse's Glide image engine (not served here): the system's picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl

class GlideEngine
