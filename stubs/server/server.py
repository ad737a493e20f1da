#!/usr/bin/env python3
"""Stand-in for the maker's log and ad-data server, on this machine.

It answers every POST to /ad_data with the JSON file named on the command line, prints each game
log (/game_log) and each pay report (/pay_log, decoded from its Base64 body) it receives, and
answers everything else with "ok".

    python3 stubs/server/server.py stubs/server/ad_data.json [port, default 8765]
"""
import base64
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        path = self.path.split("?")[0]
        answer = b"ok"
        if path == "/ad_data":
            print("ad data request:", body, flush=True)
            with open(sys.argv[1], "rb") as f:
                answer = f.read()
        elif path == "/pay_log":
            print("pay report:", base64.b64decode(body).decode("utf-8"), flush=True)
        else:
            print("game log:", body, flush=True)
        self.send_response(200)
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[2]) if len(sys.argv) > 2 else 8765
    print("server stand-in on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
