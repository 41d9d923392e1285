/*
 * Carries five generic debug values for the grid_debug_cmc event: three ints, a nullable string
 * and a long. toString writes them as numbered debug_key pairs, and equals and hashCode compare
 * all five.
 */
package com.bravonex.baselib.analytics.grid

/**
功能：调试分析
name：grid_debug_cmc
 */
class GridDebugCmc(private val debugInt0: Int = 0,
                   private val debugInt1: Int = 0,
                   private val debugInt2: Int = 0,
                   private val debugString3: String? = "",
                   private val debugLong4: Long = 0) : GridEvent() {

    override fun getEventName(): String = "grid_debug_cmc"

    override fun toString(): String {
        // A null debugString3 is printed as the text null, while the default empty string leaves
        // the value after the equals sign blank.
        return "debug_key_int_0=$debugInt0&debug_key_int_1=$debugInt1&debug_key_int_2=$debugInt2&debug_key_string_3=$debugString3&debug_key_long_4=$debugLong4"
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is GridDebugCmc) return false

        if (debugInt0 != o.debugInt0) return false
        if (debugInt1 != o.debugInt1) return false
        if (debugInt2 != o.debugInt2) return false
        if (debugString3 != o.debugString3) return false
        return debugLong4 == o.debugLong4
    }

    override fun hashCode(): Int {
        var result = debugInt0
        result = 31 * result + debugInt1
        result = 31 * result + debugInt2
        // Kotlin's hashCode extension on a nullable value gives 0 for null, so a null debugString3
        // does not throw here.
        result = 31 * result + debugString3.hashCode()
        // Folds the long's high 32 bits into its low bits before narrowing to Int, the same mixing
        // that java.lang.Long.hashCode uses.
        result = 31 * result + (debugLong4 xor (debugLong4 ushr 32)).toInt()
        return result
    }

    companion object
}
