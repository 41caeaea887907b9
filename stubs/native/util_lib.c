/*
 * Stand-in for the native library "util_lib" that util/AppUtil loads in its static block.
 * The real library is not part of this project; this one exports no functions at all, so that
 * AppUtil loads. Nothing in the app calls AppUtil's native methods.
 */
