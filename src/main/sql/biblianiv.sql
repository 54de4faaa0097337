-- The app's database, built into assets/biblianiv.db by build-res.sh.
-- It holds the structure, the 66 books, their 1189 chapters and a little sample
-- text written for this project (not any published translation), and a few songs.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE livro (codigo INTEGER PRIMARY KEY, numero INTEGER, titulo TEXT);
CREATE TABLE capitulo (codigo INTEGER PRIMARY KEY, numero INTEGER, titulo TEXT, codigo_livro INTEGER);
CREATE TABLE versiculo (codigo INTEGER PRIMARY KEY, numero INTEGER, texto TEXT, anotacao TEXT,
	destaque INTEGER DEFAULT 0, codigo_capitulo INTEGER);
CREATE TABLE musica (codigo INTEGER PRIMARY KEY, numero INTEGER, titulo TEXT, texto TEXT, url TEXT);

CREATE TEMP TABLE livros (titulo TEXT, capitulos INTEGER);
INSERT INTO livros VALUES ('Genesis', 50), ('Exodus', 40), ('Leviticus', 27), ('Numbers', 36),
	('Deuteronomy', 34), ('Joshua', 24), ('Judges', 21), ('Ruth', 4), ('1 Samuel', 31),
	('2 Samuel', 24), ('1 Kings', 22), ('2 Kings', 25), ('1 Chronicles', 29), ('2 Chronicles', 36),
	('Ezra', 10), ('Nehemiah', 13), ('Esther', 10), ('Job', 42), ('Psalms', 150), ('Proverbs', 31),
	('Ecclesiastes', 12), ('Song of Songs', 8), ('Isaiah', 66), ('Jeremiah', 52),
	('Lamentations', 5), ('Ezekiel', 48), ('Daniel', 12), ('Hosea', 14), ('Joel', 3), ('Amos', 9),
	('Obadiah', 1), ('Jonah', 4), ('Micah', 7), ('Nahum', 3), ('Habakkuk', 3), ('Zephaniah', 3),
	('Haggai', 2), ('Zechariah', 14), ('Malachi', 4), ('Matthew', 28), ('Mark', 16), ('Luke', 24),
	('John', 21), ('Acts', 28), ('Romans', 16), ('1 Corinthians', 16), ('2 Corinthians', 13),
	('Galatians', 6), ('Ephesians', 6), ('Philippians', 4), ('Colossians', 4),
	('1 Thessalonians', 5), ('2 Thessalonians', 3), ('1 Timothy', 6), ('2 Timothy', 4),
	('Titus', 3), ('Philemon', 1), ('Hebrews', 13), ('James', 5), ('1 Peter', 5), ('2 Peter', 3),
	('1 John', 5), ('2 John', 1), ('3 John', 1), ('Jude', 1), ('Revelation', 22);

INSERT INTO livro SELECT rowid, rowid, titulo FROM livros;

-- chapter codes run from 1 to 1189 in book order
WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < 150)
INSERT INTO capitulo (numero, titulo, codigo_livro)
	SELECT x, 'Chapter ' || x, livros.rowid FROM livros JOIN n ON x <= capitulos
	ORDER BY livros.rowid, x;

-- sample verses: chapter 1 (Genesis 1), 2 (Genesis 2), 51 (Exodus 1), 1189 (Revelation 22)
INSERT INTO versiculo (numero, texto, anotacao, destaque, codigo_capitulo) VALUES
	(1, 'Sample text: at the start the morning light rose over the quiet hills.', NULL, 0, 1),
	(2, 'Sample text: the fields were green and the rivers ran to the sea.[1]', 'A note kept with this verse.', 0, 1),
	(3, '', NULL, 0, 1),
	(4, 'Sample text: the birds sang, and the day was counted as good.', NULL, 1, 1),
	(1, 'Sample text: on the next day the gardens were planted in rows.', NULL, 0, 2),
	(2, 'Sample text: a LIGHT wind moved through the trees of the garden.', NULL, 0, 2),
	(1, 'Sample text: the families went down to a far country with their fathers'' flocks.', NULL, 0, 51),
	(2, 'Sample text: they kept a lamp of light burning through the night.', NULL, 0, 51),
	(1, 'Sample text: the city had no need of the sun, for its light did not fade.', NULL, 0, 1189),
	(2, 'Sample text: the last word is a greeting of peace to all who read.', NULL, 0, 1189);

INSERT INTO musica (numero, titulo, texto, url) VALUES
	(1, 'Morning Song', 'Sample words: wake up and greet the morning,<br>the light is on the hill.', 'https://songs.example/1'),
	(2, 'Evening Hymn', 'Sample words: the day is done, the lamps are lit,<br>we rest in peace tonight.', 'https://songs.example/2'),
	(12, 'River Song', 'Sample words: the river runs, the river sings,<br>and carries us along.', 'https://songs.example/12');
