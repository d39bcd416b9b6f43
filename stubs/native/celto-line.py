#!/usr/bin/env python3
"""Local stand-in of the Celto terminal's line, for the CeltoLib stand-in (celtolib.c).

Usage: celto-line.py PORT [approve]
Listens on 127.0.0.1:PORT for one connection and answers each request line with END; an
AUTHORIZE is refused (error 5) unless "approve" is given.
"""
import socket
import sys

srv = socket.create_server(("127.0.0.1", int(sys.argv[1])))
approve = len(sys.argv) > 2 and sys.argv[2] == "approve"
conn, _ = srv.accept()
f = conn.makefile("rwb", buffering=0)
for raw in f:
    req = raw.decode("cp1250").strip()
    print("terminal <-", req, flush=True)
    if req.startswith("AUTHORIZE"):
        f.write("STATUS 1 0 0 Włóż kartę|\n".encode("cp1250"))
        if approve:
            f.write("STATUS 2 0 1 Transakcja zaakceptowana|\n".encode("cp1250"))
        else:
            f.write("STATUS 150 5 0 Odmowa|Transakcja odrzucona\n".encode("cp1250"))
    f.write(b"END\n")
    if req == "CLOSE":
        break
