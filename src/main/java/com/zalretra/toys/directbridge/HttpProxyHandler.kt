package com.zalretra.toys.directbridge

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URI

/**
 * One browser connection, HTTP CONNECT tunnel or plain `http://` request.
 * Everything else is answered with a status page.
 */
class HttpProxyHandler(
    private val server: RelayServer,
    private val statusTitle: String,
    private val statusBody: String,
) {
    fun serve(client: Socket, input: BufferedInputStream) {
        var upstream: Socket? = null
        try {
            // The timeout bounds each read of the head, so a client that stalls mid-header ends
            // with a SocketTimeoutException leaving serve, with finally still running.
            client.soTimeout = HEAD_TIMEOUT_MS
            // A null head (stream ended, or no terminator within MAX_HEAD_BYTES) ends the
            // connection with no reply at all.
            val head = readHead(input) ?: return
            val lines = head.split("\r\n")
            // The request line needs method, target and version, as in "CONNECT example.com:443
            // HTTP/1.1"; fewer space-separated parts get 400.
            val parts = lines.first().split(" ")
            if (parts.size < 3) {
                respond(client, 400, "Bad Request")
                return
            }
            val (method, target, version) = Triple(parts[0], parts[1], parts[2])

            if (method.equals("CONNECT", ignoreCase = true)) {
                val (host, port) = splitHostPort(target, 443) ?: run {
                    respond(client, 400, "Bad Request")
                    return
                }
                val conn = server.connectUpstream(host, port) ?: run {
                    respond(client, 502, "Bad Gateway")
                    return
                }
                // Recorded before any write so finally closes the upstream socket even if the
                // reply to the client fails.
                upstream = conn
                client.getOutputStream().apply {
                    // Sent only once the upstream connection exists, so an unreachable host yields
                    // 502 instead.
                    write("HTTP/1.1 200 Connection Established\r\n\r\n".toByteArray(Charsets.ISO_8859_1))
                    flush()
                }
                // Bytes the client sent ahead may already sit in the buffered
                // input, so relay from it rather than from the raw socket.
                server.relay(client, input, conn)
            } else {
                // Origin-form requests such as "GET / HTTP/1.1" sent to the proxy itself, or any
                // other scheme, end up here.
                if (!target.startsWith("http://", ignoreCase = true)) {
                    // Not a proxy request: answer with the status page.
                    respondStatusPage(client)
                    return
                }
                val uri = try {
                    URI(target)
                } catch (_: Exception) {
                    null
                }
                val host = uri?.host ?: run {
                    respond(client, 400, "Bad Request")
                    return
                }
                val port = if (uri.port > 0) uri.port else 80
                val path = (uri.rawPath ?: "").ifEmpty { "/" } +
                    (uri.rawQuery?.let { "?$it" } ?: "")
                val conn = server.connectUpstream(host, port) ?: run {
                    respond(client, 502, "Bad Gateway");
                    return
                }
                // Force one exchange per socket: hop-by-hop headers are dropped
                // and the request is closed after the response.
                val rebuilt = StringBuilder()
                rebuilt.append("$method $path $version\r\n")
                // Skips the request line and drops empty lines, so the block ends with exactly one
                // blank line after Connection: close.
                lines.drop(1)
                    .filter { it.isNotEmpty() && !isHopHeader(it) }
                    .forEach { rebuilt.append(it).append("\r\n") }
                rebuilt.append("Connection: close\r\n\r\n")
                // As with the tunnel, assigned before writing so a failed write still closes it.
                upstream = conn
                conn.getOutputStream().apply {
                    write(rebuilt.toString().toByteArray(Charsets.ISO_8859_1))
                    flush()
                }
                server.relay(client, input, conn)
            }
        } finally {
            upstream?.let {
                with(server) { it.closeQuietly() }
                server.untrack(it)
            }
        }
    }

    /**
     * Reads one byte at a time, so nothing past the blank line is taken from the buffered stream
     * and any body or tunnel bytes stay there for relay.
     */
    private fun readHead(input: InputStream): String? {
        val out = ByteArrayOutputStream(1024)
        var matched = 0
        while (out.size() < MAX_HEAD_BYTES) {
            val b = input.read()
            if (b < 0) return null
            out.write(b)
            // Stop at the blank line that ends the header block.
            matched = matched shl 8 or b
            if (matched == 0x0D0A0D0A) {
                // trimEnd removes the terminating CRLFs, so splitting on \r\n gives no trailing
                // empty lines.
                return out.toString(Charsets.ISO_8859_1.name()).trimEnd()
            }
        }
        return null
    }

    /** `host:port`, bracketed IPv6 literal included; null when malformed. */
    private fun splitHostPort(target: String, default: Int): Pair<String, Int>? {
        // "[::1]:8443" gives ("::1", 8443); "[::1]" has no port and gets the default.
        if (target.startsWith("[")) {
            val end = target.indexOf(']')
            if (end < 0) return null
            val host = target.substring(1, end)
            val port = target.substring(end + 1).removePrefix(":").toIntOrNull()
            return host to (port ?: default)
        }
        // The last colon splits the port: "example.com:8080" gives 8080, "example.com" gets the
        // default, and "example.com:x" returns null.
        val idx = target.lastIndexOf(':')
        if (idx < 0) return target to default
        val port = target.substring(idx + 1).toIntOrNull() ?: return null
        return target.substring(0, idx) to port
    }

    private fun isHopHeader(line: String): Boolean {
        // Only the text before the first colon counts, trimmed and lowercased, so
        // "Proxy-Connection: keep-alive" matches.
        val name = line.substringBefore(':').trim().lowercase()
        return name == "proxy-connection" || name == "proxy-authorization" ||
            name == "connection" || name == "keep-alive"
    }

    /**
     * Write errors are swallowed, since the client may already be gone and nothing more can be
     * sent.
     */
    private fun respond(client: Socket, code: Int, reason: String) {
        try {
            client.getOutputStream().apply {
                write(
                    ("HTTP/1.1 $code $reason\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .toByteArray(Charsets.ISO_8859_1),
                )
                flush()
            }
        } catch (_: IOException) {
        }
    }

    private fun respondStatusPage(client: Socket) {
        val html = """
            <!doctype html><html lang="ko"><head><meta charset="utf-8">
            <meta name="viewport" content="width=device-width,initial-scale=1">
            <title>DirectBridge</title></head>
            <body style="font-family:-apple-system,sans-serif;padding:24px;line-height:1.5">
            <h2>${escapeHtml(statusTitle)}</h2>
            <p>${escapeHtml(statusBody)}</p>
            </body></html>
        """.trimIndent().toByteArray(Charsets.UTF_8)
        // Content-Length is the byte count of the UTF-8 page, not its character count, so
        // multi-byte text in the title or body is sized correctly.
        try {
            client.getOutputStream().apply {
                write(
                    ("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=utf-8\r\n" +
                        "Content-Length: ${html.size}\r\nConnection: close\r\n\r\n")
                        .toByteArray(Charsets.ISO_8859_1),
                )
                write(html)
                flush()
            }
        } catch (_: IOException) {
        }
    }

    /**
     * & is replaced first; done later, it would turn the "&lt;" just produced into "&amp;lt;".
     */
    private fun escapeHtml(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        private const val HEAD_TIMEOUT_MS = 30_000
        private const val MAX_HEAD_BYTES = 64 * 1024
    }
}
