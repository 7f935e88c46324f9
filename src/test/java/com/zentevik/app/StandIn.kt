package com.zentevik.app

import org.junit.rules.ExternalResource

/** Runs stubs/Backend.java in its own process, fresh for each test, and points the app at it. */
class StandIn : ExternalResource() {
    private lateinit var process: Process
    lateinit var url: String

    public override fun before() {
        val java = ProcessHandle.current().info().command().get()
        process = ProcessBuilder(java, "stubs/Backend.java", "0").redirectErrorStream(true).start()
        // Blocks until the child prints its first line and keeps the text after " on ", the base
        // URL with the port the child picked.
        url = process.inputStream.bufferedReader().readLine().substringAfter(" on ")
        System.setProperty("zentevik.api", url)
        System.setProperty("zentevik.feed", url)
    }

    public override fun after() {
        process.destroy()
    }
}
