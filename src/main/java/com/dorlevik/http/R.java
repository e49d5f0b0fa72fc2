package com.dorlevik.http;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131820593;
        public static final int rs_http_down_body_null = 2131821111;
        public static final int rs_http_down_contentLength_error = 2131821112;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2132017154;
    }
}
