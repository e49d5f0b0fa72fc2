// Stand-in for Tencent MMKV: what to do with a damaged store (the SharedPreferences backing never asks).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard, OnErrorRecover
}
