/*
 * Stand-in for the backend server the library talks to (sign-in and data server, not rebuilt):
 * login and session under /pg/session, replication under /pg/data handed on to express-pouchdb.
 * HTTPS on localhost; users and documents come from the seed file.
 * Usage: node server.js PORT SEED_FILE TLS_DIR
 */
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');
const path = require('path');
const express = require('express');
const PouchDB = require('pouchdb-core')
  .plugin(require('pouchdb-adapter-memory'))
  .plugin(require('pouchdb-mapreduce'))
  .plugin(require('pouchdb-replication'));

const [port, seedFile, tlsDir] = process.argv.slice(2);
const seed = JSON.parse(fs.readFileSync(seedFile, 'utf8'));
const COOKIE = 'SyncGatewaySession';
const sessions = new Map(); // cookie value -> user
const MemoryPouchDB = PouchDB.defaults({ adapter: 'memory' });

function sessionUser(req) {
  const match = (req.headers.cookie || '').match(new RegExp('(?:^|;\\s*)' + COOKIE + '=([^;]+)'));
  return match ? sessions.get(match[1]) : undefined;
}

function loginPage(message) {
  return '<html><head><title>Sign in</title></head><body>' + (message ? '<p>' + message + '</p>' : '') +
    '<form method="POST" action="/pg/session/create">' +
    '<input name="username"><input name="password" type="password"><button>Sign in</button></form></body></html>';
}

const app = express();

app.post('/pg/session/active', (req, res) => {
  const user = sessionUser(req);
  if (!user) {
    return res.redirect(302, '/pg/session/create');
  }
  const session = { ok: true, name: user.name };
  if (user.db) session.db = user.db;
  res.json(session);
});

app.get('/pg/session/create', (req, res) => res.type('html').send(loginPage()));

app.post('/pg/session/create', express.urlencoded({ extended: false }), (req, res) => {
  const user = seed.users.find((u) => u.name === req.body.username && u.password === req.body.password);
  if (!user) {
    return res.status(401).type('html').send(loginPage('Wrong user name or password'));
  }
  const session = crypto.randomBytes(20).toString('hex');
  sessions.set(session, user);
  res.setHeader('Set-Cookie', COOKIE + '=' + session + '; Path=/; HttpOnly; Secure');
  res.redirect(302, 'gepredixgo://authorization_grant');
});

app.post('/pg/session/logout', (req, res) => {
  const match = (req.headers.cookie || '').match(new RegExp('(?:^|;\\s*)' + COOKIE + '=([^;]+)'));
  if (match) sessions.delete(match[1]);
  res.json({ ok: true });
});

app.use('/pg/data', (req, res, next) => (sessionUser(req) ? next() : res.status(401).json({ error: 'unauthorized' })));
app.use('/pg/data', require('express-pouchdb')(MemoryPouchDB, {
  mode: 'minimumForPouchDB', inMemoryConfig: true, overrideMode: { exclude: ['compression'] } // heartbeats must not wait in a gzip buffer
}));

const database = new MemoryPouchDB(seed.database || 'pm');
database.bulkDocs(seed.documents).then(() => {
  const tls = { key: fs.readFileSync(path.join(tlsDir, 'key.pem')), cert: fs.readFileSync(path.join(tlsDir, 'cert.pem')) };
  https.createServer(tls, app).listen(Number(port), 'localhost', () => console.log('listening on https://localhost:' + port));
});
