stub stream sports-plus-hd.ts
