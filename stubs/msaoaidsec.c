/* Stand-in for the OAID (MSA) SDK's native library libmsaoaidsec.so, which BaseApplication loads:
 * empty, since the SDK's stand-in in stubs/main/com/bun/miitmdid needs no native code. */
