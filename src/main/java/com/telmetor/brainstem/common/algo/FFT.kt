/*
 * Computes a discrete Fourier transform with a recursive radix-2 split over a small mutable
 * complex-number class. transform transforms the even-indexed and odd-indexed halves separately,
 * then merges them using twiddle factors built with Complex.multiply. Complex equality and hashing
 * compare exact Double values.
 */
package com.telmetor.brainstem.common.algo

class FFT {

    companion object {
        /** Radix-2 discrete Fourier transform; the size must be a power of two. */
        fun transform(x: Array<Complex>): Array<Complex> {
            val n = x.size
            // The base case builds a new Complex, so the result never shares objects with the
            // mutable input.
            if (n == 1) return arrayOf(Complex(x[0].re, x[0].im))
            val even = transform(Array(n / 2) { x[2 * it] })
            val odd = transform(Array(n / 2) { x[2 * it + 1] })
            val result = arrayOfNulls<Complex>(n)
            for (k in 0 until n / 2) {
                val angle = -2 * Math.PI * k / n
                val t = Complex(Math.cos(angle), Math.sin(angle)).multiply(odd[k])
                result[k] = Complex(even[k].re + t.re, even[k].im + t.im)
                // Each pass fills both halves: for n=2 and k=0 the angle is 0, t equals odd[0],
                // and the result is [even+odd, even−odd].
                result[k + n / 2] = Complex(even[k].re - t.re, even[k].im - t.im)
            }
            return result.requireNoNulls()
        }
    }

    class Complex(var re: Double, var im: Double) {
        // 複素数の積
        fun multiply(multiplier: Complex): Complex {
            return Complex(
                re * multiplier.re - im * multiplier.im,
                im * multiplier.re + re * multiplier.im
            )
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Complex) return false

            // Double.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // matches Double.hashCode.
            if (re.compareTo(other.re) != 0) return false
            if (im.compareTo(other.im) != 0) return false

            return true
        }

        override fun hashCode(): Int {
            var result = re.hashCode()
            result = 31 * result + im.hashCode()
            return result
        }

        override fun toString(): String {
            return "Complex(re=$re, im=$im)"
        }
    }
}
