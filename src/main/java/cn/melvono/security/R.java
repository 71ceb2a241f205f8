package cn.melvono.security;

public final class R {
    private R() {
    }
}
