-- sample book: written with the book library
CREATE TABLE placeholder(x);
