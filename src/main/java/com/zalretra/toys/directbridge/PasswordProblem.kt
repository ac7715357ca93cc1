/*
 * Two password problems: too short, or containing non-ASCII characters.
 */
package com.zalretra.toys.directbridge

enum class PasswordProblem {
    TOO_SHORT,

    NOT_ASCII,
}
