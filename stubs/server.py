#!/usr/bin/env python3
"""Stand-in for the game-box server, which can't be had here: python3 stubs/server.py PORT [DIR] serves on 127.0.0.1.

A form POST to one of api/Api's paths answers {"ret":0,"msg":"ok","data":{the fields it received}}, and one with
no fields a non-zero ret with a message; a multipart POST answers its part's field name, file name and size; a GET
serves the file of that name from DIR (the current folder by default), as for downloadAndInstallApk.
"""
import email.parser
import email.policy
import json
import sys
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl

PATHS = {"/cq-tui/Information", "/cq-tui/Index", "/cq-tui/PackInfo", "/sdk-app/Article", "/sdk-app/GameVersion"}


class Handler(SimpleHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        content_type = self.headers.get("Content-Type", "")
        if content_type.startswith("multipart/form-data"):
            message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
            part = next(message.iter_parts())
            data = {"name": part.get_param("name", header="content-disposition"), "filename": part.get_filename(),
                    "size": len(part.get_payload(decode=True))}
            answer = {"ret": 0, "msg": "ok", "data": data}
        elif self.path.split("?")[0] not in PATHS:
            self.send_error(404)
            return
        else:
            fields = dict(parse_qsl(body.decode()))
            answer = {"ret": 0, "msg": "ok", "data": fields} if fields else {"ret": 1, "msg": "no fields sent"}
        payload = json.dumps(answer, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    folder = sys.argv[2] if len(sys.argv) > 2 else "."
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), partial(Handler, directory=folder)).serve_forever()
