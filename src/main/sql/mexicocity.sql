-- The Mexico City metro network: built into the asset `mexicocity` by build-res.sh with sqlite3.
-- Each line lists its stations in travel order; a station's stop number on a line is its place in
-- that list (1, 2, 3 ...), and an interchange is a station that stands on more than one list.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TEMP TABLE stops (line TEXT, name TEXT, latitude REAL, longitude REAL);

-- Line 1
INSERT INTO stops VALUES
('a1', 'Observatorio', 19.398, -99.200),
('a1', 'Tacubaya', 19.403, -99.187),
('a1', 'Juanacatlán', 19.413, -99.182),
('a1', 'Chapultepec', 19.421, -99.176),
('a1', 'Sevilla', 19.422, -99.171),
('a1', 'Insurgentes', 19.424, -99.163),
('a1', 'Cuauhtémoc', 19.426, -99.155),
('a1', 'Balderas', 19.427, -99.149),
('a1', 'Salto del Agua', 19.427, -99.142),
('a1', 'Isabel la Católica', 19.427, -99.138),
('a1', 'Pino Suárez', 19.425, -99.133),
('a1', 'Merced', 19.426, -99.125),
('a1', 'Candelaria', 19.429, -99.119),
('a1', 'San Lázaro', 19.430, -99.115),
('a1', 'Moctezuma', 19.427, -99.110),
('a1', 'Balbuena', 19.423, -99.102),
('a1', 'Boulevard Puerto Aéreo', 19.420, -99.096),
('a1', 'Gómez Farías', 19.417, -99.090),
('a1', 'Zaragoza', 19.412, -99.083),
('a1', 'Pantitlán', 19.416, -99.072);

-- Line 2
INSERT INTO stops VALUES
('b1', 'Cuatro Caminos', 19.460, -99.216),
('b1', 'Panteones', 19.459, -99.203),
('b1', 'Tacuba', 19.459, -99.188),
('b1', 'Cuitláhuac', 19.457, -99.181),
('b1', 'Popotla', 19.453, -99.175),
('b1', 'Colegio Militar', 19.449, -99.172),
('b1', 'Normal', 19.445, -99.167),
('b1', 'San Cosme', 19.442, -99.161),
('b1', 'Revolución', 19.439, -99.154),
('b1', 'Hidalgo', 19.437, -99.147),
('b1', 'Bellas Artes', 19.436, -99.141),
('b1', 'Allende', 19.435, -99.137),
('b1', 'Zócalo/Tenochtitlan', 19.432, -99.132),
('b1', 'Pino Suárez', 19.425, -99.133),
('b1', 'San Antonio Abad', 19.416, -99.134),
('b1', 'Chabacano', 19.408, -99.136),
('b1', 'Viaducto', 19.401, -99.137),
('b1', 'Xola', 19.395, -99.138),
('b1', 'Villa de Cortés', 19.387, -99.139),
('b1', 'Nativitas', 19.380, -99.140),
('b1', 'Portales', 19.370, -99.141),
('b1', 'Ermita', 19.362, -99.143),
('b1', 'General Anaya', 19.353, -99.145),
('b1', 'Tasqueña', 19.344, -99.140);

-- Line 3
INSERT INTO stops VALUES
('c1', 'Indios Verdes', 19.495, -99.120),
('c1', 'Deportivo 18 de Marzo', 19.484, -99.126),
('c1', 'Potrero', 19.477, -99.132),
('c1', 'La Raza', 19.470, -99.137),
('c1', 'Tlatelolco', 19.455, -99.143),
('c1', 'Guerrero', 19.445, -99.146),
('c1', 'Hidalgo', 19.437, -99.147),
('c1', 'Juárez', 19.433, -99.148),
('c1', 'Balderas', 19.427, -99.149),
('c1', 'Niños Héroes', 19.420, -99.150),
('c1', 'Hospital General', 19.414, -99.154),
('c1', 'Centro Médico', 19.407, -99.155),
('c1', 'Etiopía/Plaza de la Transparencia', 19.396, -99.156),
('c1', 'Eugenia', 19.385, -99.157),
('c1', 'División del Norte', 19.380, -99.159),
('c1', 'Zapata', 19.371, -99.165),
('c1', 'Coyoacán', 19.361, -99.171),
('c1', 'Viveros/Derechos Humanos', 19.354, -99.176),
('c1', 'Miguel Ángel de Quevedo', 19.347, -99.181),
('c1', 'Copilco', 19.336, -99.177),
('c1', 'Universidad', 19.324, -99.174);

-- Line 4
INSERT INTO stops VALUES
('d1', 'Martín Carrera', 19.485, -99.104),
('d1', 'Talismán', 19.474, -99.108),
('d1', 'Bondojito', 19.464, -99.112),
('d1', 'Consulado', 19.458, -99.114),
('d1', 'Canal del Norte', 19.449, -99.116),
('d1', 'Morelos', 19.439, -99.119),
('d1', 'Candelaria', 19.429, -99.119),
('d1', 'Fray Servando', 19.422, -99.120),
('d1', 'Jamaica', 19.409, -99.122),
('d1', 'Santa Anita', 19.403, -99.121);

-- Line 5
INSERT INTO stops VALUES
('e1', 'Politécnico', 19.501, -99.149),
('e1', 'Instituto del Petróleo', 19.490, -99.145),
('e1', 'Autobuses del Norte', 19.479, -99.141),
('e1', 'La Raza', 19.470, -99.137),
('e1', 'Misterios', 19.463, -99.131),
('e1', 'Valle Gómez', 19.459, -99.119),
('e1', 'Consulado', 19.458, -99.114),
('e1', 'Eduardo Molina', 19.451, -99.106),
('e1', 'Aragón', 19.451, -99.096),
('e1', 'Oceanía', 19.445, -99.087),
('e1', 'Terminal Aérea', 19.434, -99.088),
('e1', 'Hangares', 19.424, -99.088),
('e1', 'Pantitlán', 19.416, -99.072);

-- Line 6
INSERT INTO stops VALUES
('f1', 'El Rosario', 19.505, -99.200),
('f1', 'Tezozómoc', 19.495, -99.196),
('f1', 'Azcapotzalco', 19.491, -99.186),
('f1', 'Ferrería/Arena Ciudad de México', 19.491, -99.174),
('f1', 'Norte 45', 19.489, -99.163),
('f1', 'Vallejo', 19.490, -99.156),
('f1', 'Instituto del Petróleo', 19.490, -99.145),
('f1', 'Lindavista', 19.488, -99.135),
('f1', 'Deportivo 18 de Marzo', 19.484, -99.126),
('f1', 'La Villa-Basílica', 19.482, -99.118),
('f1', 'Martín Carrera', 19.485, -99.104);

-- Line 7
INSERT INTO stops VALUES
('g1', 'El Rosario', 19.505, -99.200),
('g1', 'Aquiles Serdán', 19.490, -99.195),
('g1', 'Camarones', 19.479, -99.190),
('g1', 'Refinería', 19.470, -99.190),
('g1', 'Tacuba', 19.459, -99.188),
('g1', 'San Joaquín', 19.446, -99.192),
('g1', 'Polanco', 19.434, -99.191),
('g1', 'Auditorio', 19.425, -99.192),
('g1', 'Constituyentes', 19.412, -99.191),
('g1', 'Tacubaya', 19.403, -99.187),
('g1', 'San Pedro de los Pinos', 19.391, -99.186),
('g1', 'San Antonio', 19.385, -99.186),
('g1', 'Mixcoac', 19.376, -99.188),
('g1', 'Barranca del Muerto', 19.361, -99.189);

-- Line 8
INSERT INTO stops VALUES
('h1', 'Garibaldi/Lagunilla', 19.444, -99.139),
('h1', 'Bellas Artes', 19.436, -99.141),
('h1', 'San Juan de Letrán', 19.432, -99.142),
('h1', 'Salto del Agua', 19.427, -99.142),
('h1', 'Doctores', 19.421, -99.144),
('h1', 'Obrera', 19.414, -99.144),
('h1', 'Chabacano', 19.408, -99.136),
('h1', 'La Viga', 19.406, -99.126),
('h1', 'Santa Anita', 19.403, -99.121),
('h1', 'Coyuya', 19.399, -99.114),
('h1', 'Iztacalco', 19.389, -99.112),
('h1', 'Apatlaco', 19.379, -99.110),
('h1', 'Aculco', 19.374, -99.108),
('h1', 'Escuadrón 201', 19.365, -99.109),
('h1', 'Atlalilco', 19.356, -99.101),
('h1', 'Iztapalapa', 19.358, -99.094),
('h1', 'Cerro de la Estrella', 19.356, -99.086),
('h1', 'UAM-I', 19.351, -99.075),
('h1', 'Constitución de 1917', 19.346, -99.064);

-- Line 9
INSERT INTO stops VALUES
('i1', 'Tacubaya', 19.403, -99.187),
('i1', 'Patriotismo', 19.406, -99.179),
('i1', 'Chilpancingo', 19.406, -99.168),
('i1', 'Centro Médico', 19.407, -99.155),
('i1', 'Lázaro Cárdenas', 19.407, -99.145),
('i1', 'Chabacano', 19.408, -99.136),
('i1', 'Jamaica', 19.409, -99.122),
('i1', 'Mixiuhca', 19.409, -99.113),
('i1', 'Velódromo', 19.409, -99.103),
('i1', 'Ciudad Deportiva', 19.409, -99.091),
('i1', 'Puebla', 19.407, -99.082),
('i1', 'Pantitlán', 19.416, -99.072);

-- Line A
INSERT INTO stops VALUES
('j1', 'Pantitlán', 19.416, -99.072),
('j1', 'Agrícola Oriental', 19.405, -99.070),
('j1', 'Canal de San Juan', 19.399, -99.060),
('j1', 'Tepalcates', 19.391, -99.046),
('j1', 'Guelatao', 19.385, -99.036),
('j1', 'Peñón Viejo', 19.373, -99.017),
('j1', 'Acatitla', 19.365, -99.006),
('j1', 'Santa Marta', 19.360, -98.995),
('j1', 'Los Reyes', 19.359, -98.977),
('j1', 'La Paz', 19.351, -98.961);

-- Line B
INSERT INTO stops VALUES
('k1', 'Buenavista', 19.447, -99.153),
('k1', 'Guerrero', 19.445, -99.146),
('k1', 'Garibaldi/Lagunilla', 19.444, -99.139),
('k1', 'Lagunilla', 19.444, -99.133),
('k1', 'Tepito', 19.443, -99.124),
('k1', 'Morelos', 19.439, -99.119),
('k1', 'San Lázaro', 19.430, -99.115),
('k1', 'Ricardo Flores Magón', 19.437, -99.104),
('k1', 'Romero Rubio', 19.440, -99.094),
('k1', 'Oceanía', 19.445, -99.087),
('k1', 'Deportivo Oceanía', 19.451, -99.079),
('k1', 'Bosque de Aragón', 19.458, -99.069),
('k1', 'Villa de Aragón', 19.461, -99.062),
('k1', 'Nezahualcóyotl', 19.473, -99.055),
('k1', 'Impulsora', 19.485, -99.049),
('k1', 'Río de los Remedios', 19.491, -99.046),
('k1', 'Múzquiz', 19.502, -99.042),
('k1', 'Ecatepec', 19.515, -99.036),
('k1', 'Olímpica', 19.521, -99.033),
('k1', 'Plaza Aragón', 19.529, -99.030),
('k1', 'Ciudad Azteca', 19.535, -99.027);

-- Line 12
INSERT INTO stops VALUES
('l1', 'Mixcoac', 19.376, -99.188),
('l1', 'Insurgentes Sur', 19.374, -99.179),
('l1', 'Hospital 20 de Noviembre', 19.372, -99.171),
('l1', 'Zapata', 19.371, -99.165),
('l1', 'Parque de los Venados', 19.371, -99.159),
('l1', 'Eje Central', 19.361, -99.151),
('l1', 'Ermita', 19.362, -99.143),
('l1', 'Mexicaltzingo', 19.357, -99.122),
('l1', 'Atlalilco', 19.356, -99.101),
('l1', 'Culhuacán', 19.337, -99.108),
('l1', 'San Andrés Tomatlán', 19.329, -99.105),
('l1', 'Lomas Estrella', 19.322, -99.096),
('l1', 'Calle 11', 19.320, -99.086),
('l1', 'Periférico Oriente', 19.318, -99.074),
('l1', 'Tezonco', 19.306, -99.065),
('l1', 'Olivos', 19.304, -99.059),
('l1', 'Nopalera', 19.300, -99.046),
('l1', 'Zapotitlán', 19.297, -99.034),
('l1', 'Tlaltenco', 19.294, -99.024),
('l1', 'Tláhuac', 19.286, -99.014);

CREATE TEMP TABLE seqs AS
SELECT line, name, ROW_NUMBER() OVER (PARTITION BY line ORDER BY rowid) AS seq FROM stops;

-- One row a station, numbered in the order the lines above first name it; a line column holds the
-- station's stop number on that line, or '' when it is not on it.
CREATE TABLE stations (stn INTEGER PRIMARY KEY, name TEXT, latitude REAL, longitude REAL,
    zone TEXT DEFAULT '', x TEXT DEFAULT '', y TEXT DEFAULT '', live TEXT DEFAULT 'Y',
    a1 TEXT DEFAULT '', b1 TEXT DEFAULT '', c1 TEXT DEFAULT '', d1 TEXT DEFAULT '',
    e1 TEXT DEFAULT '', f1 TEXT DEFAULT '', g1 TEXT DEFAULT '', h1 TEXT DEFAULT '',
    i1 TEXT DEFAULT '', j1 TEXT DEFAULT '', k1 TEXT DEFAULT '', l1 TEXT DEFAULT '');
INSERT INTO stations (name, latitude, longitude)
SELECT name, latitude, longitude FROM stops GROUP BY name ORDER BY MIN(rowid);
UPDATE stations SET a1 = IFNULL((SELECT seq FROM seqs WHERE line = 'a1' AND seqs.name = stations.name), '');
UPDATE stations SET b1 = IFNULL((SELECT seq FROM seqs WHERE line = 'b1' AND seqs.name = stations.name), '');
UPDATE stations SET c1 = IFNULL((SELECT seq FROM seqs WHERE line = 'c1' AND seqs.name = stations.name), '');
UPDATE stations SET d1 = IFNULL((SELECT seq FROM seqs WHERE line = 'd1' AND seqs.name = stations.name), '');
UPDATE stations SET e1 = IFNULL((SELECT seq FROM seqs WHERE line = 'e1' AND seqs.name = stations.name), '');
UPDATE stations SET f1 = IFNULL((SELECT seq FROM seqs WHERE line = 'f1' AND seqs.name = stations.name), '');
UPDATE stations SET g1 = IFNULL((SELECT seq FROM seqs WHERE line = 'g1' AND seqs.name = stations.name), '');
UPDATE stations SET h1 = IFNULL((SELECT seq FROM seqs WHERE line = 'h1' AND seqs.name = stations.name), '');
UPDATE stations SET i1 = IFNULL((SELECT seq FROM seqs WHERE line = 'i1' AND seqs.name = stations.name), '');
UPDATE stations SET j1 = IFNULL((SELECT seq FROM seqs WHERE line = 'j1' AND seqs.name = stations.name), '');
UPDATE stations SET k1 = IFNULL((SELECT seq FROM seqs WHERE line = 'k1' AND seqs.name = stations.name), '');
UPDATE stations SET l1 = IFNULL((SELECT seq FROM seqs WHERE line = 'l1' AND seqs.name = stations.name), '');

-- The lines in this order; their ends are the first and last stations listed above.
CREATE TABLE lines (line TEXT, name TEXT, branfrom INTEGER, branto INTEGER, include TEXT, shortname TEXT);
INSERT INTO lines (line, name, include, shortname) VALUES
('a1', 'Line 1', 'ON', '1'), ('b1', 'Line 2', 'ON', '2'), ('c1', 'Line 3', 'ON', '3'),
('d1', 'Line 4', 'ON', '4'), ('e1', 'Line 5', 'ON', '5'), ('f1', 'Line 6', 'ON', '6'),
('g1', 'Line 7', 'ON', '7'), ('h1', 'Line 8', 'ON', '8'), ('i1', 'Line 9', 'ON', '9'),
('j1', 'Line A', 'ON', 'A'), ('k1', 'Line B', 'ON', 'B'), ('l1', 'Line 12', 'ON', '12');
UPDATE lines SET
branfrom = (SELECT stn FROM stations JOIN seqs USING (name) WHERE seqs.line = lines.line ORDER BY seq LIMIT 1),
branto = (SELECT stn FROM stations JOIN seqs USING (name) WHERE seqs.line = lines.line ORDER BY seq DESC LIMIT 1);

-- One row for each ordered pair of lines that meet at an interchange station.
CREATE TABLE connections (fline TEXT, tline TEXT, constn INTEGER);
INSERT INTO connections
SELECT f.line, t.line, stn FROM seqs AS f JOIN seqs AS t ON t.name = f.name AND t.line <> f.line
JOIN stations USING (name) ORDER BY f.line, t.line, stn;

-- A station shown under another station's name on a line: none on this network.
CREATE TABLE viastn (stn INTEGER, line TEXT, viastn INTEGER);
