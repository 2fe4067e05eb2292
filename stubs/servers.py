#!/usr/bin/env python3
"""STAND-IN for the servers the app talks to, which can't be had here: the translation backend
(/health, /ocr_page), an LLM chat-completions endpoint (/v1/chat/completions) and the translation
sidecar (/health, /translate), all on one loopback port. OCR hands on to Debian's tesseract; a
"translation" is computed from the text it gets (译: + the text). /stats counts the requests.

    python3 stubs/servers.py [PORT]      (default 8787)
"""
import json, subprocess, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

stats = {"ocr_page": 0, "translate": 0, "chat": 0}

def tr(s):
    return "译: " + s

def ocr(png):
    out = subprocess.run(["tesseract", "stdin", "-", "-l", "jpn+eng", "tsv"], input=png, capture_output=True,
                         env={"OMP_THREAD_LIMIT": "1", "PATH": "/usr/bin:/bin"}).stdout.decode()
    lines = {}
    for row in out.splitlines()[1:]:
        c = row.split("\t")
        if len(c) < 12 or c[0] != "5" or not c[11].strip():
            continue
        l, t, w, h = map(int, c[6:10])
        b = lines.setdefault(tuple(c[2:5]), [l, t, l + w, t + h, ""])
        b[:4] = [min(b[0], l), min(b[1], t), max(b[2], l + w), max(b[3], t + h)]
        b[4] += c[11]
    return list(lines.values())

class Handler(BaseHTTPRequestHandler):
    def reply(self, obj, code=200):
        body = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/health":
            self.reply({"ok": True, "engine": "stand-in"})
        elif self.path == "/stats":
            self.reply(stats)
        else:
            self.reply({"error": "not found"}, 404)

    def do_POST(self):
        data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        path = self.path.split("?")[0]
        if path == "/ocr_page":
            stats["ocr_page"] += 1
            t0 = time.time()
            boxes = ocr(data)
            self.reply({"boxes": [{"x0": b[0], "y0": b[1], "x1": b[2], "y1": b[3], "label": 1, "score": 0.9, "vertical": False}
                                  for b in boxes], "texts": [b[4] for b in boxes], "pipeline": "stand-in-tesseract",
                        "timings": "ocr=%dms" % ((time.time() - t0) * 1000), "cached": False})
        elif path == "/translate":
            stats["translate"] += 1
            self.reply({"texts": [tr(t) for t in json.loads(data)["texts"]]})
        elif path == "/v1/chat/completions":
            stats["chat"] += 1
            user = [m["content"] for m in json.loads(data)["messages"] if m["role"] == "user"][-1]
            out = []
            for line in user.splitlines():
                n, _, text = line.partition(". ")
                out.append(n + ". " + tr(text) if n.isdigit() else tr(line))
            self.reply({"choices": [{"message": {"role": "assistant", "content": "\n".join(out)}}]})
        else:
            self.reply({"error": "not found"}, 404)

    def log_message(self, *args):
        pass

if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8787), Handler).serve_forever()
