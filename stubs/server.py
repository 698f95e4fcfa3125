# Stands in for the app's remote servers (remote config, books, banners, news feeds, legacy
# sign-in, licences): one local HTTPS server that routes by Host header and path.
import argparse, datetime, gzip, http.server, io, json, os, secrets, sqlite3, ssl, struct
import subprocess, sys, tempfile, time, urllib.parse, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
LOGIN, PASSWORD = "demo@example.com", "demo1234"  # the one account the sign-in stand-in knows
BOOK_ID, DB_VERSION = 31, 3
BOOKS = "https://books.example/mcm/%d/" % BOOK_ID
DB_NAME = "book_data_%d" % DB_VERSION
DATE_FMT = "%Y-%m-%dT%H:%M:%SZ"
LICENCE_REFUSAL = {"status": 20, "expirationDate": ""}  # 20 = not found; never grants


def data_path(name):
    return os.path.join(HERE, name)


def load_json(name):
    """Reads a data file, dropping top-level keys that start with '_' (comments)."""
    with open(data_path(name), encoding="utf-8") as f:
        return {k: v for k, v in json.load(f).items() if not k.startswith("_")}


def host_names():
    names = []
    with open(data_path("hosts"), encoding="utf-8") as f:
        for line in f:
            parts = line.split("#")[0].split()
            names += [n for n in parts[1:] if n not in names]
    return names


def make_certs(cert_dir):
    os.makedirs(cert_dir, exist_ok=True)
    key, pem = os.path.join(cert_dir, "server.key"), os.path.join(cert_dir, "server.pem")
    store = os.path.join(cert_dir, "truststore.p12")
    if not (os.path.exists(key) and os.path.exists(pem)):
        san = ",".join(["DNS:" + n for n in host_names()] + ["IP:127.0.0.1"])
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-sha256",
                        "-days", "3650", "-subj", "/CN=stub server", "-keyout", key, "-out", pem,
                        "-addext", "subjectAltName=" + san], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-storetype", "PKCS12",
                        "-storepass", "changeit", "-alias", "stub", "-file", pem,
                        "-keystore", store], check=True, capture_output=True)
    return key, pem


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = (b"\x00" + bytes(rgb) * width) * height
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def gif(width, height, rgb):
    """A solid-colour GIF89a (two-entry palette). The LZW codes are 3 bits wide: clear, 0, 0 for
    every two pixels keeps the code table from growing, then end."""
    codes = [4, 0, 0] * (width * height // 2) + [5]
    data = sum(c << 3 * i for i, c in enumerate(codes)).to_bytes((3 * len(codes) + 7) // 8, "little")
    blocks = b"".join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255))
    return (b"GIF89a" + struct.pack("<HHBBB", width, height, 0x80, 0, 0) + bytes(rgb) + b"\x00\x00\x00"
            + b"," + struct.pack("<HHHHB", 0, 0, width, height, 0) + b"\x02" + blocks + b"\x00;")


def build_book():
    """Builds the sample book database from book.sql; returns (zip bytes, gzip bytes)."""
    with tempfile.TemporaryDirectory(prefix="stubbook") as tmp, \
            open(data_path("book.sql"), encoding="utf-8") as f:
        db_file = os.path.join(tmp, "b%d" % BOOK_ID)
        con = sqlite3.connect(db_file)
        con.executescript(f.read())
        con.commit()
        con.close()
        with open(db_file, "rb") as db_in:
            db = db_in.read()
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("b%d" % BOOK_ID, db)
    return buf.getvalue(), gzip.compress(db)


def update_xml():
    return ('<?xml version="1.0" encoding="utf-8"?><book><update dbVersion="%d" dbURL="%s%s.zip"'
            ' imgsVersion="1" imgsURL="%simages/" minAppVersionAndroid="1" bookYear="2024"'
            ' contentUpdated="2024-05-01" imagesUpdated="2024-05-01"/></book>'
            % (DB_VERSION, BOOKS, DB_NAME, BOOKS))


def banners():
    now = datetime.datetime.now(datetime.timezone.utc).replace(microsecond=0)
    day = datetime.timedelta(days=1)

    def date(t):
        return t.strftime(DATE_FMT)

    def banner(bid, name, module, kind, start, end):
        image_file = "static.png" if kind == 1 else "anim.gif"
        created = date(now - 10 * day)
        return {"id": bid, "name": name, "action": "https://www.medportal.example/article/%d" % bid,
                "restrictionId": 0, "restrictionList": [0], "poolStatus": 1, "hideStatus": 0,
                "matchStatus": 0, "sponsorId": 0, "platformsList": [2], "applicationsList": [1],
                "moduleId": module, "pageList": [], "displayLimit": 0, "contextId": 0,
                "contextsList": [], "startDate": date(start), "endDate": date(end),
                "createdOn": created, "updatedOn": created, "multiplier": 1, "displayMode": 0,
                "legal": 0, "imageId": bid * 10, "displayCount": 0,
                "images": [{"image_id": bid * 10,
                            "image_url": "https://banners.example/mcm/img/" + image_file,
                            "image_v": 1000, "image_h": 200, "image_action_rect": [],
                            "image_kind_idx": kind, "created_on": created, "updated_on": created}]}
    return {"updated": date(now), "banners": [
        banner(1, "Static banner", 1, 1, now - day, now + 30 * day),
        banner(2, "Animated banner", 5, 2, now - day, now + 30 * day),
        banner(3, "Expired banner", 1, 1, now - 40 * day, now - 2 * day)]}


def login_answer(form):
    """The legacy sign-in answer: 10 length-prefixed UTF-8 fields, or None for a refusal."""
    if not all(k in form for k in ("login", "password", "server")):
        return None
    if form["login"][0] != LOGIN or form["password"][0] != PASSWORD:
        return None
    fields = [secrets.token_hex(16), "No licence", "0", "0", str(int(time.time()) + 30 * 86400),
              "0", "0", "", "", ""]
    out = b""
    for field in fields:
        raw = field.encode("utf-8")
        out += struct.pack(">I", len(raw)) + raw
    return out


STATIC_PNG, THUMB_PNG, IMAGE_PNG = png(100, 20, (30, 120, 200)), png(16, 16, (200, 60, 60)), png(16, 16, (60, 160, 90))
ANIM_GIF = gif(100, 20, (240, 180, 20))
BOOK_ZIP = BOOK_GZ = None


class Server(http.server.ThreadingHTTPServer):
    daemon_threads = True
    ssl_context = None

    def finish_request(self, request, client_address):
        # TLS handshake per connection, in the connection's own thread.
        request.settimeout(60)
        with self.ssl_context.wrap_socket(request, server_side=True) as tls:
            super().finish_request(tls, client_address)

    def handle_error(self, request, client_address):
        sys.stderr.write("stub: connection error from %s: %s\n" % (client_address[0], sys.exc_info()[1]))


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, ctype, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, obj):
        self.send(200, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False))

    def target(self):
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        return host, urllib.parse.urlsplit(self.path).path

    def do_GET(self):
        host, path = self.target()
        book = "/mcm/%d/" % BOOK_ID
        if host == "remoteconfig.example" and path == "/config.json":
            return self.send_json(load_json("remote_config.json"))
        if host == "books.example":
            if path in (book + "update.xml", book + "test/update.xml"):
                return self.send(200, "application/xml; charset=utf-8", update_xml())
            if path == book + DB_NAME + ".zip":
                return self.send(200, "application/zip", BOOK_ZIP)
            if path == book + DB_NAME + ".gz":
                return self.send(200, "application/gzip", BOOK_GZ)
            if path.startswith(book + "images/") and len(path) > len(book + "images/"):
                return self.send(200, "image/png", IMAGE_PNG)
        if host == "banners.example":
            if path == "/mcm/banners.json":
                return self.send_json(banners())
            if path == "/mcm/img/static.png":
                return self.send(200, "image/png", STATIC_PNG)
            if path == "/mcm/img/anim.gif":
                return self.send(200, "image/gif", ANIM_GIF)
        if host == "www.medportal.example":
            prefix = "/feed/getMobileFeed/"
            if path.startswith(prefix):
                feed = load_json("feeds.json").get(path[len(prefix):].strip("/"))
                if feed is not None:
                    return self.send_json(feed)
            if path == "/img/thumb.png":
                return self.send(200, "image/png", THUMB_PNG)
        self.send(404, "text/plain", "Not found")

    do_HEAD = do_GET

    def do_POST(self):
        host, path = self.target()
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if host == "login.example" and path == "/legacy/login":
            form = urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
            answer = login_answer(form)
            if answer is None:
                return self.send(401, "text/plain; charset=utf-8", "Invalid login or password")
            return self.send(200, "application/octet-stream", answer)
        if host == "api.license-service.example" and path in (
                "/mps/Update3/lic/activate", "/mps/Update3/lic/info", "/mps/Update3/lic/trial"):
            return self.send_json(LICENCE_REFUSAL)
        self.send(404, "text/plain", "Not found")

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: %s %s\n" % (self.headers.get("Host") if self.headers else "-", fmt % args))


def main():
    global BOOK_ZIP, BOOK_GZ
    ap = argparse.ArgumentParser(description="Local stand-in HTTPS server for the app's remote servers")
    ap.add_argument("--certs", required=True, help="folder for server.key, server.pem, truststore.p12")
    ap.add_argument("--make-certs", action="store_true", help="only create the certificates, then exit")
    ap.add_argument("--port", type=int, default=443)
    args = ap.parse_args()
    key, pem = make_certs(args.certs)
    if args.make_certs:
        return
    BOOK_ZIP, BOOK_GZ = build_book()
    Server.ssl_context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    Server.ssl_context.load_cert_chain(pem, key)
    server = Server(("127.0.0.1", args.port), Handler)
    print("stub server ready", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
