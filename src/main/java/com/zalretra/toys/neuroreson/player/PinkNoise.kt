/*
 * Produces pink-weighted noise by passing xorshift white noise through three one-pole filters with
 * different decay rates and adding a scaled direct white term.
 */
package com.zalretra.toys.neuroreson.player

/**
 * 전대역 핑크 노이즈 (Paul Kellet 근사). RMS 참조값 [RMS]로 정규화할 수 있다.
 */
class PinkNoise(seed: Int) {
    private var b0 = 0.0
    private var b1 = 0.0
    private var b2 = 0.0

    // 비제로 시드 필수: 0은 xorshift 고정점(항상 0)이라 백색 노이즈가 전부 0 → 출력이 0이 된다.
    private var rng = seed or 1

    /** 상태를 복제한다(xorshift rng 포함). */
    fun copy(): PinkNoise = PinkNoise(rng).also {
        it.rng = rng; it.b0 = b0; it.b1 = b1; it.b2 = b2
    }

    fun next(): Double {
        val w = white()
        // From a zero state with w = 0.5, the three terms become 0.049523, 0.1482582 and
        // 0.52634565, and the output is 0.81652685; b0 decays slowest and carries the lowest
        // frequencies.
        b0 = 0.99765 * b0 + 0.0990460 * w
        b1 = 0.96300 * b1 + 0.2965164 * w
        b2 = 0.57000 * b2 + 1.0526913 * w
        return b0 + b1 + b2 + 0.1848 * w
    }

    /** xorshift32 → [-1, 1] */
    private fun white(): Double {
        var x = rng
        x = x xor (x shl 13)
        x = x xor (x ushr 17)
        x = x xor (x shl 5)
        rng = x
        // Dividing the signed Int by 2^31 maps it into [-1, 1); Int.MIN_VALUE gives exactly -1.0.
        return x.toDouble() / 2147483648.0
    }

    companion object {
        /** 핑크 원시 신호의 실측 RMS (시드 625341585). */
        val RMS: Double = run {
            val ref = PinkNoise(625341585)
            repeat(8192) { ref.next() } // 정상상태로 수렴시킨 뒤 측정한다
            var sum = 0.0
            val n = 131072
            repeat(n) { val s = ref.next(); sum += s * s }
            Math.sqrt(sum / n)
        }
    }
}
