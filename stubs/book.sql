-- Sample book: stands in for the book database (b31) the book server ships zipped/gzipped.
-- Schema: what Room expects for BookDatabase version 3 (BookDatabase_Impl.createAllTables).
CREATE TABLE IF NOT EXISTS `Struct` (`id` INTEGER, `name` TEXT, `title` TEXT, `content` TEXT, `count` INTEGER, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `Anchor` (`id` INTEGER, `name` TEXT, `idStruct` INTEGER, `level` INTEGER, `order` INTEGER, PRIMARY KEY(`id`));
CREATE VIRTUAL TABLE IF NOT EXISTS `FTSearchBookV4` USING FTS4(`title` TEXT, `content` TEXT, `keywords` TEXT, `subtitle` TEXT, `titleFormatted` TEXT, `subtitleFormatted` TEXT, `link` TEXT, notindexed=`subtitleFormatted`, notindexed=`link`, notindexed=`titleFormatted`);
CREATE TABLE IF NOT EXISTS `Comment` (`id` INTEGER, `content` TEXT, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS `QA` (`id` INTEGER, `content` TEXT, PRIMARY KEY(`id`));
CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '08bfe05ff7697233406f26e47f9f6f4b');
PRAGMA user_version = 3;

-- the main page (BookInfo.mainPage, 0): the book's contents
INSERT INTO Struct VALUES (0, 'main', 'Contents',
  '<h1>Medical Textbook</h1><h2>Cardiology</h2>'
  || '<p><a href="mcmaster://chapter/2">Heart failure</a></p>'
  || '<p><a href="mcmaster://chapter/3">Hypertension</a></p>'
  || '<p><a href="mcmaster://image/img1">Figure 1. Chest X-ray</a></p>', NULL);
INSERT INTO Struct VALUES (1, 'ch1', 'Cardiology', '', NULL);
INSERT INTO Struct VALUES (2, 'ch2', 'Heart failure',
  '<h1>Heart failure</h1><p>Heart failure is a syndrome in which the heart cannot pump enough blood.</p>'
  || '<p>See also <a href="mcmaster://chapter/3">Hypertension</a> and '
  || '<a href="mcmaster://image/img1">Figure 1. Chest X-ray</a>.</p>', NULL);
INSERT INTO Struct VALUES (3, 'ch3', 'Hypertension',
  '<h1>Hypertension</h1><p>Hypertension is a persistently raised arterial blood pressure.</p>'
  || '<p>Back to <a href="mcmaster://chapter/2">Heart failure</a>.</p>', NULL);
INSERT INTO Struct VALUES (4, 'img1', 'Figure 1. Chest X-ray',
  '<p>Chest X-ray in heart failure: an enlarged heart and pleural effusion.</p>', 2);

INSERT INTO Anchor VALUES (1, 'Heart failure', 2, 1, 1);
INSERT INTO Anchor VALUES (2, 'Hypertension', 3, 1, 2);

INSERT INTO FTSearchBookV4 VALUES ('Heart failure', 'Heart failure is a syndrome in which the heart cannot pump enough blood.',
  'cardiac failure', 'Cardiology', '<b>Heart failure</b>', 'Cardiology', 'mcmaster://chapter/2');
INSERT INTO FTSearchBookV4 VALUES ('Hypertension', 'Hypertension is a persistently raised arterial blood pressure.',
  'high blood pressure', 'Cardiology', '<b>Hypertension</b>', 'Cardiology', 'mcmaster://chapter/3');
