// Local stand-ins for the AWS services the app uses, in one process on this machine: dynalite for
// DynamoDB (the app's two tables created at start) and cognito-local for the user pool (one pool,
// one app client and one user seeded at start). Settings come from the environment:
// DYNAMODB_PORT, COGNITO_IDP_PORT, USER_POOL_ID, APP_CLIENT_ID, SEED_USER, SEED_PASSWORD.
// Port 0 takes a free port. Prints "ready <DynamoDB port> <user pool port>" when both answer.
// With --exit-with-stdin it ends when its standard input closes.
'use strict';
const fs = require('fs');
const os = require('os');
const path = require('path');
const http = require('http');

const env = process.env;
env.AWS_SDK_JS_SUPPRESS_MAINTENANCE_MODE_MESSAGE = '1';
let dynamoPort = parseInt(env.DYNAMODB_PORT || '18000', 10);
let idpPort = parseInt(env.COGNITO_IDP_PORT || '19229', 10);
const poolId = env.USER_POOL_ID || 'local_ezled';
const clientId = env.APP_CLIENT_ID || 'ezledclient';
const user = env.SEED_USER || 'tester@example.com';
const password = env.SEED_PASSWORD || 'Passw0rd!';
const tables = {
  'ezledv-mobilehub-332884066-ezLED_V2': 'userId',
  'ezledv-mobilehub-332884066-remove': 'macAddr',
};

function call(port, target, contentType, body) {
  return new Promise((resolve, reject) => {
    const data = JSON.stringify(body);
    const req = http.request({
      host: '127.0.0.1', port, method: 'POST', path: '/',
      headers: {
        'Content-Type': contentType, 'X-Amz-Target': target, 'Content-Length': Buffer.byteLength(data),
        'X-Amz-Date': '20200101T000000Z',
        'Authorization': 'AWS4-HMAC-SHA256 Credential=local/20200101/local/dynamodb/aws4_request, '
          + 'SignedHeaders=host, Signature=local',
      },
    }, (res) => {
      let text = '';
      res.on('data', (chunk) => { text += chunk; });
      res.on('end', () => (res.statusCode === 200 ? resolve(text)
        : reject(new Error(`${target}: ${res.statusCode} ${text}`))));
    });
    req.on('error', reject);
    req.end(data);
  });
}

async function main() {
  const dir = fs.mkdtempSync(path.join(os.tmpdir(), 'ezled-local-aws-'));
  const db = path.join(dir, '.cognito', 'db');
  fs.mkdirSync(db, { recursive: true });
  const now = new Date().toISOString();
  fs.writeFileSync(path.join(db, 'clients.json'), JSON.stringify({ Clients: { [clientId]: {
    ClientId: clientId, ClientName: 'ezled', UserPoolId: poolId, CreationDate: now, LastModifiedDate: now,
    ExplicitAuthFlows: ['ALLOW_USER_PASSWORD_AUTH', 'ALLOW_REFRESH_TOKEN_AUTH'],
  } } }));
  fs.writeFileSync(path.join(db, `${poolId}.json`), JSON.stringify({ Users: {}, Options: {
    Id: poolId, Name: 'ezled', MfaConfiguration: 'OFF', CreationDate: now, LastModifiedDate: now,
  } }));

  const dynalite = require('dynalite')({ createTableMs: 0 });
  await new Promise((resolve, reject) => dynalite.on('error', reject).listen(dynamoPort, '127.0.0.1', resolve));
  dynamoPort = dynalite.address().port;
  // The user pool's server is bound first, so that its tokens name the port that it took.
  const idpServer = http.createServer();
  await new Promise((resolve, reject) => idpServer.on('error', reject).listen(idpPort, 'localhost', resolve));
  idpPort = idpServer.address().port;
  fs.writeFileSync(path.join(dir, '.cognito', 'config.json'),
    JSON.stringify({ TokenConfig: { IssuerDomain: `http://localhost:${idpPort}` } }));
  process.chdir(dir);
  const logger = require('pino')({ level: 'warn' });
  idpServer.on('request', (await require('cognito-local').createDefaultServer(logger)).application);

  for (const [name, key] of Object.entries(tables)) {
    await call(dynamoPort, 'DynamoDB_20120810.CreateTable', 'application/x-amz-json-1.0', {
      TableName: name,
      AttributeDefinitions: [{ AttributeName: key, AttributeType: 'S' }],
      KeySchema: [{ AttributeName: key, KeyType: 'HASH' }],
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 },
    });
  }
  const idp = (op, body) => call(idpPort, `AWSCognitoIdentityProviderService.${op}`, 'application/x-amz-json-1.1', body);
  await idp('AdminCreateUser', { UserPoolId: poolId, Username: user, TemporaryPassword: password, MessageAction: 'SUPPRESS' });
  await idp('AdminSetUserPassword', { UserPoolId: poolId, Username: user, Password: password, Permanent: true });
  console.log(`ready ${dynamoPort} ${idpPort}`);
}

if (process.argv.includes('--exit-with-stdin')) {
  process.stdin.on('end', () => process.exit(0));
  process.stdin.resume();
}
main().catch((e) => { console.error(e); process.exit(1); });
