/*
 * Runs a small HTTP server on a free port: a daemon thread accepts each connection, closes the
 * previous connection's streams, calls onAccept and has a subclass-made handler answer it on that
 * same thread. The handler reads the first GET line. It then picks either an in-memory page,
 * served once, or a file from the server's folder matched by URL prefix, and writes a status line,
 * headers and body. The inputStream and outputStream fields hold the current connection's streams
 * so that stop() and the next accept can close them. handleRequest casts to PageServer and
 * PageServer.ContentResponse, so only that pairing works.
 */
package app.server

import app.AppConfig
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.Charset

/**
 * The params are passed to createHandler for every connection, and the first one names the accept
 * thread, so an empty vararg throws during construction.
 */
abstract class HttpServer(vararg params: String) {

    val config: AppConfig by lazy { AppConfig.getInstance() }

    /**
     * These fields hold the streams of the connection being served, so closeOutput and stop can
     * close them from another thread.
     */
    @JvmField
    var outputStream: OutputStream? = null
    @JvmField
    var inputStream: InputStream? = null

    /**
     * This flag is checked only between accepts, so setting it alone does not unblock a pending
     * accept().
     */
    var running = true

    /**
     * Port 0 binds any free port when the object is constructed.
     */
    var serverSocket = ServerSocket(0)

    /**
     * Any exception, including the one accept() throws after stop closes the socket, ends the loop
     * and the server stops accepting.
     */
    val acceptThread = Thread {
        try {
            while (running) {
                val socket = serverSocket.accept();
                // The one-second read timeout makes a silent client's readLine throw instead of
                // blocking the only serving thread.
                socket.setSoTimeout(1000)
                if (inputStream != null) {
                    try {
                        inputStream!!.close()
                        inputStream = null
                    } catch (ignored: Exception) {
                    }

                }
                closeOutput()
                onAccept()

                // The request is handled inline, so connections are served one at a time.
                createHandler(socket, *params).handleRequest()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The thread starts inside this constructor, before any subclass initializers run, so subclass
     * state used by createHandler or onAccept may not be set yet.
     */
    init {
        acceptThread.priority = Thread.MAX_PRIORITY
        acceptThread.name = params[0]
        // As a daemon thread it does not keep the JVM alive.
        acceptThread.isDaemon = true
        acceptThread.start()
    }

    fun setInputStream(inputStream: InputStream?) {
        this.inputStream = inputStream;
    }

    /**
     * The returned handler must be a PageServer.ContentResponse, because handleRequest casts to
     * that type.
     */
    abstract fun createHandler(socket: Socket, vararg params: String): HttpResponse

    // Whether the server may serve again after a request; PageServer serves every request.
    open fun isReusable() = false

    // Hook called for every accepted connection before it is handled; the result is ignored.
    open fun onAccept(): Boolean {
        return true
    }

    abstract inner class HttpResponse(val socket: Socket) {

        @JvmField
        var contentLength: Long = 0
        fun setContentLength(contentLength: Long) {
            this.contentLength = contentLength
        }

        /**
         * Reads one request, fills the response's body and contentType, writes the reply and
         * closes the streams and socket.
         */
        fun handleRequest() {
            // These casts sit outside the try, so a wrong type propagates to the accept loop and
            // ends it.
            val contentResponse = this as PageServer.ContentResponse
            val pageServer = this@HttpServer as PageServer
            try {
                pageServer.setInputStream(socket.getInputStream())
                val bufferedReader = BufferedReader(InputStreamReader(pageServer.inputStream))
                var hit: String? = null
                // Lines that are not GET requests are skipped, and the loop breaks after the first
                // GET line or at end of stream; a read timeout jumps to the catch below.
                while (true) {
                    var line = bufferedReader.readLine()

                    if (line != null) {
                        // Skip lines until the request line is found
                        if (!line.startsWith("GET /")) {
                            contentResponse.body = null
                            continue
                        }
                        // Dropping the first five characters leaves the path and protocol, e.g.
                        // "GET /app.js HTTP/1.1" becomes "app.js HTTP/1.1", and "GET / HTTP/1.1"
                        // becomes " HTTP/1.1".
                        val path = line.substring(5)

                        // A space right after the slash means the root path; the page is served as
                        // HTML once and then cleared.
                        if (path.startsWith(" H")) {
                            val page = contentResponse.page!!.toByteArray(Charset.forName("UTF-8"))
                            // A non-null hit keeps the body at the check below, and this branch
                            // never reads a file.
                            hit = "zz"
                            contentResponse.body = page
                            contentResponse.contentType = pageServer.config.htmlContentType
                            contentResponse.page = null
                        } else {
                            // Prefixes are tried in this order, so if one URL is a prefix of
                            // another, the earlier check wins; the matched URL itself is used as
                            // the file name.
                            if (path.startsWith(pageServer.getBaseJsUrl()!!)) {
                                hit = pageServer.getBaseJsUrl()
                                contentResponse.contentType = pageServer.config.scriptContentType()
                            } else if (path.startsWith(pageServer.getDesktopPolymerJsUrl()!!)) {
                                hit = pageServer.getDesktopPolymerJsUrl()
                                contentResponse.contentType = pageServer.config.scriptContentType()
                            } else if (path.startsWith(pageServer.getDesktopPolymerHtmlUrl()!!)) {

                                // The last folder entry containing the URL wins; if none matches,
                                // found!! throws and control skips to the catch.
                                val folder = pageServer.getFolder()!!
                                var found: String? = null
                                for (child in folder.list()) {
                                    if (child!!.contains(pageServer.getDesktopPolymerHtmlUrl()!!)) {
                                        found = child
                                    }
                                }

                                // Only the segment after the last slash is used as the file name.
                                val parts = found!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                hit = parts[parts.size - 1]

                                contentResponse.contentType = pageServer.config.htmlContentType
                            } else {
                                contentResponse.body = null
                                contentResponse.page = null
                            }

                            // The whole file is read into an array sized from file.length(), which
                            // is truncated to Int.
                            if (hit != null) {
                                val file = File(pageServer.getFolder(), hit)
                                val fileInputStream = FileInputStream(file)
                                val length = file.length().toInt()
                                val fileBytes = ByteArray(length)
                                contentResponse.body = fileBytes
                                var read = 0
                                // Once the array is full, read is asked for zero bytes and returns
                                // 0, which ends the loop.
                                do {
                                    val chunk = fileInputStream.read(contentResponse.body, read, contentResponse.body!!.size - read)
                                    read += chunk
                                } while (chunk > 0)
                                fileInputStream.close()
                            } else {
                                contentResponse.page = null
                            }
                        }
                    }

                    // Also reached at end of stream; with nothing matched, the reply is the status
                    // line only.
                    if (hit == null) {
                        contentResponse.page = null
                        contentResponse.body = null
                    }
                    break
                }
            } catch (e: java.lang.Exception) {

            }

            try {
                socket.setKeepAlive(true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


            // With content, send the status line, headers and body;
            // without content, only the status line.
            try {
                pageServer.outputStream = socket.getOutputStream()
                // With no body the content length is 0, and only the status line and one fixed
                // line are sent.
                if (contentResponse.body == null) {
                    setContentLength(0)
                    pageServer.outputStream!!.write(config.statusLine().toByteArray())
                    pageServer.outputStream!!.write("Z\r\n".toByteArray())
                    pageServer.closeOutput()
                } else {
                    setContentLength(contentResponse.body!!.size.toLong())
                    // Each header is written as "name: value" plus CRLF in list order, then a
                    // blank line separates the headers from the body.
                    with(pageServer.config) {
                        val arrayList = ArrayList<Pair<String, String>>()
                        arrayList.add(Pair(contentLengthHeader, contentLength.toString()))
                        arrayList.add(Pair(noneValueHeader, "none"))
                        arrayList.add(Pair(contentTypeHeader, contentResponse.contentType!!))
                        arrayList.add(Pair(extraHeader, extraHeaderValue))
                        pageServer.outputStream!!.write(statusLine().toByteArray())
                        arrayList.forEach { pair ->
                            pageServer.outputStream!!.write("${pair.first}: ${pair.second}\r\n".toByteArray())
                        }

                        pageServer.outputStream!!.write("\r\n".toByteArray())

                        pageServer.outputStream!!.write(contentResponse.body!!)
                    }
                }
            } catch (e: java.lang.Exception) {

            } finally {
                // Runs whether writing succeeded or failed, so the stored streams never outlive
                // the request.
                closeOutput()
                if (inputStream != null) {
                    try {
                        inputStream!!.close()
                    } catch (ignored: Exception) {
                    }

                }
            }
            try {
                socket.close()
            } catch (throwable: Throwable) {
            }
        }
    }

    /**
     * Close errors are swallowed, and the field is not cleared, so later calls close the same
     * stream again.
     */
    fun closeOutput() {
        try {
            if (outputStream != null) {
                outputStream!!.close()
            }
        } catch (ignored: Exception) {
        }

    }

    /**
     * Clearing running and then closing serverSocket makes the blocked accept() throw, which ends
     * the accept loop.
     */
    fun stop() {
        try {
            this.running = false
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                    inputStream = null
                } catch (ignored: Exception) {
                }

            }
            closeOutput()
            serverSocket.close()
        } catch (ignored: Exception) {
        }
    }

}
