/* Stand-in for the app's "ghttp" native library: nothing calls it from Java, so it is empty and
 * only has to load. */
