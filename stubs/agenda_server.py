#!/usr/bin/env python3
"""Stand-in for the app's PHP backend, which can't be had here: a small working replacement of
/Apps/Agenda/{index.php, getSync.php, getSyncCompartidos.php, Agenda.php}, written from the app's
requests (CalendarioPagosHelper, MainActivity). Python standard library only, with an in-memory
SQLite database that starts empty. It serves HTTPS with the self-signed certificate in
stubs/agenda_server.pem; the app's host names reach it through stubs/hosts.

    python3 stubs/agenda_server.py [--port 8181] [--compartir EMISOR:RECEPTOR ...]

--compartir names a pair of devices whose events the first shares with the second.
"""
import argparse
import json
import os
import sqlite3
import ssl
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

EVENT_COLUMNS = ("id", "beneficiario", "concepto", "monto", "fecha_evento", "frecuencia_recordatorio",
                 "hora_recordatorio", "tipo_operacion", "status", "dispositivo")

SCHEMA = """
CREATE TABLE calendarizacion (id INTEGER, beneficiario TEXT, concepto TEXT, monto TEXT,
    fecha_evento TEXT, frecuencia_recordatorio TEXT, hora_recordatorio TEXT, tipo_operacion TEXT,
    status TEXT, dispositivo TEXT, PRIMARY KEY (id, dispositivo));
-- estado: 'pendiente' until the receiver acknowledges it, then 'entregado'; 'actualizado' once
-- the owner changes the event after delivery.
CREATE TABLE compartidos (emisor TEXT, receptor TEXT, id_evento_server INTEGER,
    id_evento_receptor INTEGER, estado TEXT);
"""


class Agenda:
    def __init__(self, pares):
        self.pares = pares
        self.db = sqlite3.connect(":memory:", check_same_thread=False)
        self.db.executescript(SCHEMA)
        self.lock = threading.Lock()

    def rows(self, sql, params=()):
        cursor = self.db.execute(sql, params)
        names = [d[0] for d in cursor.description]
        return [dict(zip(names, ("" if v is None else str(v) for v in row))) for row in cursor]

    def respaldar(self, p):
        """index.php: runs the app's own statement, then keeps the shares in step with it."""
        sentencia, dispositivo, id_registro = p.get("sentencia", ""), p.get("dispositivo", ""), p.get("idRegistro", "")
        try:
            filas = self.db.execute(sentencia).rowcount
        except sqlite3.Error as error:
            return "Error: %s" % error
        accion = sentencia.split(None, 1)[0].upper() if sentencia.strip() else ""
        if accion == "INSERT":
            for emisor, receptor in self.pares:
                if emisor == dispositivo:
                    self.db.execute("INSERT INTO compartidos VALUES (?, ?, ?, NULL, 'pendiente')",
                                    (emisor, receptor, id_registro))
        elif accion == "UPDATE":
            self.db.execute("UPDATE compartidos SET estado = 'actualizado' WHERE emisor = ? AND "
                            "id_evento_server = ? AND estado = 'entregado'", (dispositivo, id_registro))
            for campo, columna in (("status", "status"), ("fecha", "fecha_evento")):
                if p.get(campo):
                    self.db.execute("UPDATE calendarizacion SET %s = ? WHERE EXISTS (SELECT 1 FROM compartidos c "
                                    "WHERE c.receptor = ? AND c.id_evento_receptor = ? AND c.emisor = "
                                    "calendarizacion.dispositivo AND c.id_evento_server = calendarizacion.id)" % columna,
                                    (p[campo], dispositivo, id_registro))
        self.db.commit()
        return "%s realizado: %d fila(s)" % (accion, filas)

    def sync(self, p):
        return self.rows("SELECT %s FROM calendarizacion WHERE dispositivo = ? AND id > ? ORDER BY id"
                         % ", ".join(EVENT_COLUMNS), (p.get("dispositivo", ""), int(p.get("id") or 0)))

    def compartidos(self, p):
        opc, dispositivo = p.get("opc"), p.get("dispositivo", "")
        if opc == "getCompartidos":
            return self.rows("SELECT %s, CASE c.estado WHEN 'actualizado' THEN 'a' ELSE 'n' END AS "
                             "statusActualizacion, c.id_evento_receptor AS idEventoGenerado FROM compartidos c "
                             "JOIN calendarizacion e ON e.id = c.id_evento_server AND e.dispositivo = c.emisor "
                             "WHERE c.receptor = ? AND c.estado IN ('pendiente', 'actualizado')"
                             % ", ".join("e." + c for c in EVENT_COLUMNS), (dispositivo,))
        if opc == "actualizaCompartido":
            receptor, emisor, id_evento = p.get("receptor", ""), p.get("emisor", ""), p.get("idEvento", "")
            cursor = self.db.execute("UPDATE compartidos SET estado = 'entregado' WHERE receptor = ? AND "
                                     "emisor = ? AND id_evento_receptor = ?", (receptor, emisor, id_evento))
            if cursor.rowcount == 0:
                cursor = self.db.execute(
                    "UPDATE compartidos SET estado = 'entregado', id_evento_receptor = ? WHERE receptor = ? AND "
                    "emisor = ? AND id_evento_server = ? AND id_evento_receptor IS NULL",
                    (id_evento, receptor, emisor, p.get("idEventoServer", "")))
            self.db.commit()
            return "actualizado: %d" % cursor.rowcount
        if opc == "getRespaldos":
            return self.rows("SELECT DISTINCT e.id, e.status, e.fecha_evento FROM calendarizacion e JOIN compartidos c "
                             "ON c.emisor = e.dispositivo AND c.id_evento_server = e.id WHERE e.dispositivo = ?",
                             (dispositivo,))
        return None

    def verifica_registro(self, p):
        dispositivo = p.get("dispositivo", "")
        conocido = any(dispositivo in par for par in self.pares) or bool(
            self.rows("SELECT 1 FROM calendarizacion WHERE dispositivo = ? LIMIT 1", (dispositivo,)))
        return "registrado" if dispositivo and conocido else "no registrado"


def handler_for(agenda):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            self.responder(parse_qs(urlparse(self.path).query))

        def do_POST(self):
            length = int(self.headers.get("Content-Length") or 0)
            self.responder(parse_qs(self.rfile.read(length).decode("utf-8")))

        def responder(self, query):
            p = {k: v[0] for k, v in query.items()}
            ruta = urlparse(self.path).path
            with agenda.lock:
                if ruta == "/Apps/Agenda/index.php":
                    respuesta = agenda.respaldar(p)
                elif ruta == "/Apps/Agenda/getSync.php":
                    respuesta = agenda.sync(p)
                elif ruta == "/Apps/Agenda/getSyncCompartidos.php":
                    respuesta = agenda.compartidos(p)
                elif ruta == "/Apps/Agenda/Agenda.php" and p.get("opc") == "verificaRegistro":
                    respuesta = agenda.verifica_registro(p)
                else:
                    respuesta = None
            if respuesta is None:
                self.send_error(404)
                return
            body = (respuesta if isinstance(respuesta, str) else json.dumps(respuesta)).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/plain; charset=utf-8" if isinstance(respuesta, str)
                             else "application/json")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    return Handler


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n\n")[0])
    parser.add_argument("--port", type=int, default=8181)
    parser.add_argument("--compartir", action="append", default=[], metavar="EMISOR:RECEPTOR")
    args = parser.parse_args()
    pares = [tuple(par.split(":", 1)) for par in args.compartir]
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler_for(Agenda(pares)))
    contexto = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    contexto.load_cert_chain(os.path.join(os.path.dirname(os.path.abspath(__file__)), "agenda_server.pem"))
    # The handshake runs in each request's own thread, on its first read.
    server.socket = contexto.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    print("agenda_server escuchando en https://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
